/*
 * Paces an emulation loop to a target frame rate and decides which frames to skip. Timing is kept
 * in microseconds: FrameCapVsync busy-waits until one frame period has passed since the last slot
 * began, and carries any overrun into the next period through lastLeftTicks. In automatic mode
 * (-1), frameSkipControl samples TicksLeft once per skip cycle, skipping more frames when the loop
 * runs behind and fewer when it had time to wait. Callers run init, then call frameSkipControl
 * once per frame and ask skipThisFrame whether that frame was marked for skipping.
 */
package com.zenverex.emu.common;

public class FrameControl {
	private int configFPS;
	
	private int configMode;
	
	private int frameCnt=0 ;
	
	private long lastTime	= 0;

	private boolean bSkipNextFrame = false;
	
	/**
	 * Frame period in microseconds, 1000000/fps; at 60 fps this is 16666.
	 */
	private long dwFrameRateTicks   = 15;
	 
	private int frameSkip= 0;
	
	private int frameSkipNum = 0;
	
	private final int iMaxSkip = 4;
	
	private final boolean showFPS = true;
	
	private final int defaultFPS = 60;
	
	private boolean limitFPS= true;
	
	final String TAG = "framectr";
	
	boolean Waiting=true;
	
	long startTimeForAvgCal;
	
	long endTimeForAvgCal;
	
	long lastLeftTicks=0;
	
	long TicksWaited=0;
	
	long TicksCompensate=0;
	
	/**
	 * Caps the carried-over overrun at 60000 microseconds, so one long stall cannot cut short an
	 * unbounded run of later frames.
	 */
	final long MAX_LOAD_TICKS=1000*60;
	
	public void init() {
		configMode = 0 ;
		configFPS = defaultFPS ;
		dwFrameRateTicks =   1000000/configFPS;

		// init leaves the controller in automatic mode with a skip count of 0.
		setControlMode(-1);
		setFrameRate(defaultFPS);
		lastTime    = System.nanoTime() / 1000000;
		reset();
	}
	
	public void setControlMode(int mode) {

		configMode = mode ;

		// Mode 0 and negative modes start with no skipping. A positive mode is a fixed skip count:
		// with 2, frameSkip goes 1 (skip), 2 (skip), 3 (draw and reset), so two frames are skipped
		// per frame drawn.
		if (configMode<=0) {
			frameSkipNum = 0 ;
		} else {
			frameSkipNum = mode ;
		}
		// Both branches restore the default rate, so changing the mode discards any rate set
		// earlier.
		if(configMode<0) {
			setFrameRate(defaultFPS);
		} else {
			setFrameRate(defaultFPS);
		}
	}
	
	public void setFrameRate(int fps) {
		// Zero or negative fps removes the cap. The 5000 microsecond period it sets is then
		// unused, because frameSkipControl only calls FrameCapVsync while limitFPS is true.
		if(fps>0) {
			configFPS = fps;
			dwFrameRateTicks =   1000000/configFPS;
			limitFPS=true;
		} else {
			configFPS = 200;
			dwFrameRateTicks =   1000000/configFPS;
			limitFPS=false;
		}
	}
	
	public void reset() {
		startTimeForAvgCal=System.nanoTime()/1000;
		lastLeftTicks=0;
		TicksWaited=0;
		TicksCompensate=0;
	}
	
	void FrameCapVsync() {
		Waiting=true;
		
		endTimeForAvgCal=System.nanoTime()/1000;
		long ticks_since_last_update = endTimeForAvgCal-startTimeForAvgCal;
		// Last frame's overrun is taken out of this frame's budget. For example, if the last frame
		// ended 3000 microseconds late in a 16666 period, this frame gets only 13666.
		long ticks_expected = dwFrameRateTicks-lastLeftTicks;
			
		// Already late: the next slot starts now, and the excess is carried forward up to the cap.
		if (ticks_since_last_update>=(ticks_expected)) {
				startTimeForAvgCal = endTimeForAvgCal;
				lastLeftTicks = ticks_since_last_update-ticks_expected;
			 if(lastLeftTicks>MAX_LOAD_TICKS) {
				lastLeftTicks=MAX_LOAD_TICKS;
			 }	
			 return;
		}
		
		// Idle time is summed so that TicksLeft can tell the loop had time to spare.
		TicksWaited+=(ticks_expected-ticks_since_last_update);
		
		// busy-wait until the frame's time slot has elapsed
		while (Waiting) {
			endTimeForAvgCal=System.nanoTime()/1000;
			ticks_since_last_update = endTimeForAvgCal-startTimeForAvgCal;	
			if (ticks_since_last_update>=(ticks_expected)) {
					Waiting=false;
					startTimeForAvgCal=endTimeForAvgCal;
					lastLeftTicks=ticks_since_last_update-ticks_expected;
			 }
		}
	}
	
	/**
	 * Returns 1 if any waiting happened since the last call, so fewer frames need skipping.
	 * Returns -1 if there was no waiting and the overrun exceeds half of the previous sample's
	 * overrun, for example 2500 against a baseline of 2000. Returns 0 otherwise, and always -1
	 * when uncapped. Each capped call also resets the waited total and stores the new baseline.
	 */
	public int TicksLeft() {
		int ret = 0;
		if(!limitFPS) {
			ret = -1;
		} else {
			if(TicksWaited>0) {
				ret = 1;
			} else {
				if(lastLeftTicks-TicksCompensate>0) {
					ret = -1;
				} else {
					ret = 0;
				}
			}

			TicksWaited=0;
			TicksCompensate =lastLeftTicks/2;
		}
		return ret;
	}
	
	public void  updateFPS() {
		frameCnt ++ ;
		if (frameCnt >= 30) {
			
			long   curTime  = System.nanoTime() / 1000000;
			lastTime = curTime ;
			frameCnt = 0 ;
		}
	}
	
	public void frameSkipControl() {
		int leftticks;
		frameSkip += 1 ;
		// Automatic mode draws one frame every frameSkipNum+1 calls and samples TicksLeft only on
		// drawn frames, keeping frameSkipNum within 0 to iMaxSkip (4).
		if (configMode == -1) {
			if (frameSkip > frameSkipNum) {
				frameSkip = 0;
				bSkipNextFrame = false ;
				leftticks = TicksLeft();
				if(leftticks > 0) {
					frameSkipNum = frameSkipNum-1;
					if (frameSkipNum<0) {
						frameSkipNum =0;
					}
				} else if(leftticks <0) {
					frameSkipNum = frameSkipNum+1;
					if (frameSkipNum >iMaxSkip) {
						frameSkipNum = iMaxSkip;
					}
				}
				
			} else {
				bSkipNextFrame = true;
			}
		} else if (configMode == 0) {
			bSkipNextFrame = false;
		} else   {
			
			if (frameSkip > frameSkipNum) {
				frameSkip = 0 ;
				bSkipNextFrame = false;
			} else {
				bSkipNextFrame = true;
			}
		} 
		// The cap is applied to skipped frames as well as drawn ones.
		if (limitFPS) {
			FrameCapVsync();
		}		
	}
	
	public boolean skipThisFrame() {
		return bSkipNextFrame; 
	}
}
