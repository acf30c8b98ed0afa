/*
 * Turns a full-screen view into an on-screen gamepad with two analog sticks, a dpad and a set of
 * buttons, and reports their use to a GamepadHandler as key and joystick callbacks. onTouch splits
 * each MotionEvent into its pointers and hands each one first to handleJoysticksAndDpad and then
 * to handleButtons. Each control captures a pointer id on down, follows that id on move and
 * releases it on up, while handleStickKeys and onDpad turn positions into onJoystick and onKey
 * calls and invalidate the touched area for onDraw. In edit mode the same touches drag controls,
 * or pinch-scale them using the finger count and spacing kept in mode, oldDist and newDist.
 * Initialise must run after construction and before layout, drawing or touch, because it creates
 * the controls, the display and the handler.
 */
package com.zenverex.virtualpad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.zenverex.virtualpad.util.XReadPreferences;
import com.zenverex.virtualpad.util.XUtil;

public class SoftwareInputView extends View implements IButtons, View.OnTouchListener, IGamepad {
	/**
	 * Distance between the first two pointers, recorded when a second finger lands in edit mode;
	 * newDist holds the latest distance during a move, and zoom turns the difference into a scale
	 * step.
	 */
	private float oldDist;
	private float newDist;
	private SoftwareButtonList buttons;
	private boolean editMode;
	private boolean mActive = true;
	/**
	 * Index 0 is the left stick and index 1 the right; viewID 2 stands for the dpad in
	 * handleStickKeys and in onJoystick calls.
	 */
	private SoftwareStick[] mSticks;
	private GamepadHandler padHandler;
	private SoftwareDpad dpad;
	/**
	 * paint draws idle controls and carries the user alpha, paint2 is set to opaque red with full
	 * alpha for pressed controls, and paintSelected marks controls selected in edit mode.
	 */
	Paint paint;
	Paint paint2 ;
	Paint paintSelected ;
	private Vibrator vibrator;
	/**
	 * Vibration length in milliseconds for each call to Vibrator.vibrate.
	 */
	private final int vibrateInterval=50;
	private View parent;
	private Display display;
	private final Context mCtx;
	/**
	 * Number of fingers down while in edit mode: DOWN sets 1, POINTER_DOWN adds one, POINTER_UP
	 * removes one and UP sets 0; a value of 2 or more makes a move scale the control instead of
	 * dragging it.
	 */
	private int mode;
	
	/**
	 * State codes given to SoftwareDpad.setState, indexed [row][col] by which third of the dpad
	 * was touched; 99 is the center cell and also serves as the released state.
	 */
	final int dpadStates[][] = 
		{{107,100,101},	//  top state , left,middle,right
		{106,99,102},	//  row state , left,middle,right
		{105,104,103}}; //  bottom state , left,middle,right

	/**
	 * An x,y pair per cell, read at [row][col*2] and [row][col*2+1], each -1, 0 or 1 and sent as
	 * joystick 2; the bottom-left cell (row 2, col 0) gives (-1, 1).
	 */
	final int dpadMotion[][] = 
		{{-1,-1, 0,-1, 1,-1},	//  top state , left,middle,right
		{-1,0, 0, 0, 1,0},	//  row state , left,middle,right
		{-1,1, 0, 1, 1, 1}}; //  bottom state , left,middle,right
	

	/**
	 * Scratch rectangle for the invalidation area in handleStickKeys, cleared again after every
	 * use.
	 */
	Rect stickbase=null;	
	
	/**
	 * Constructor used when the view is inflated from layout XML; controls stay null until
	 * Initialise runs.
	 */
	public SoftwareInputView(Context context, AttributeSet attribs) {
		super(context, attribs);
		editMode = false;
		mSticks = new SoftwareStick[2];
		mSticks[0] = null;
		mSticks[1] = null;
		dpad = null;
		paint = new Paint();
		paint2 = new Paint();
		paintSelected = new Paint();
		vibrator=null;
		mCtx=context;
		mode=0;
		oldDist=0;
		newDist=0;
		
	}
	/**
	 * Constructor for building the view in code; it also records the platform type in XUtil.
	 */
	public SoftwareInputView(Context context,XUtil.platformType type) {
		super(context);
		editMode = false;
		mSticks = new SoftwareStick[2];
		mSticks[0] = null;
		mSticks[1] = null;
		dpad = null;
		paint = new Paint();
		paint2 = new Paint();
		paintSelected = new Paint();
		vibrator=null;
		mCtx=context;
		mode=0;
		oldDist=0;
		newDist=0;
		
		XUtil.setPlatform(type);
	}
	
	/**
	 * Records the platform before delegating, so XUtil already holds it when the controls are
	 * created and loaded.
	 */
	public void Initialise(Activity act,View parent,GamepadHandler handler,XUtil.platformType type) {
		XUtil.setPlatform(type);
		
		Initialise(act,parent,handler);
	}
	
	
	
	/**
	 * Builds the controls and display handle that layout, drawing and touch handling all
	 * dereference, so it must be called before the view is laid out or touched.
	 */
	@Override
	public void Initialise(Activity act,View parent,GamepadHandler handler) {

		this.parent=parent;
		
		display=act.getWindowManager().getDefaultDisplay();
		XUtil.setDisplay(act);
		
		// Makes the framework call onDraw for this view.
		setWillNotDraw(false);
		paint.setARGB(255, 255, 255, 255);
		paint2.setARGB(255, 255, 0, 0);
		// Multiplying by white keeps each bitmap's colors and adding 0xFF0000ff adds full blue, so
		// selected controls appear blue-shifted.
		paintSelected.setColorFilter(new LightingColorFilter(0xFFFFFFFF,0xFF0000ff));
		
		/*	get access to the Vibrator service to provide physical feedback	*/
		vibrator=(Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Each stick is given its own index, so its position and size can be stored apart from the
		// other stick's.
		mSticks[0] = new SoftwareStick(this, 0);
		mSticks[1] = new SoftwareStick(this, 1);
		
		dpad = new SoftwareDpad(this);
		// Buttons are created with the host app's package name.
		buttons = new SoftwareButtonList(parent.getContext().getPackageName(),this);
			
		
		padHandler = handler;
		setOnTouchListener(this);
	}
	
	
	
	/**
	 * Applies a new dpad state and sends key up or down only for direction bits that changed, so
	 * holding one direction repeats nothing.
	 */
	private void onDpad(int newState){
					
					int oldState = dpad.bitMask;
					
					dpad.setState(newState);
				
					// pressed holds bits newly set and released holds bits newly cleared; if the
					// old mask had 0x80 and the new one 0x08, key 106 goes up and key 102 goes
					// down.
					int pressed = dpad.bitMask & ~oldState;
					int released = ~dpad.bitMask & oldState;
					
					/*	cardinal	direction	*/
					if ((released & 0x02) != 0){
						padHandler.onKey(false, GamepadConfig.getKeyCode(100));			}
					if ((released & 0x20) != 0){
							padHandler.onKey(false, GamepadConfig.getKeyCode(104));			}
					if ((released & 0x80) != 0){
						padHandler.onKey(false, GamepadConfig.getKeyCode(106));			}
					if ((released & 0x08) != 0){
						padHandler.onKey(false, GamepadConfig.getKeyCode(102));			}

					if ((pressed & 0x02) != 0){
						padHandler.onKey(true, GamepadConfig.getKeyCode(100));			}
					if ((pressed & 0x20) != 0){
							padHandler.onKey(true, GamepadConfig.getKeyCode(104));			}
					if ((pressed & 0x80) != 0){
						padHandler.onKey(true, GamepadConfig.getKeyCode(106));			}
					if ((pressed & 0x08) != 0){
						padHandler.onKey(true, GamepadConfig.getKeyCode(102));			}
					
					// Only the dpad's own bounds are redrawn, and only when its mask actually
					// changed.
					if (oldState != dpad.bitMask) {
						this.invalidate(dpad.getDrawable().getBounds());
					}
	
	}
	
	/**
	 * Maps a down or move point on the dpad to one of nine cells by integer division into thirds;
	 * with a 300-pixel square, an offset of (250, 20) gives col 2 and row 0, so state 101 and
	 * motion (1, -1).
	 */
	private void handleDpad(int action,int x ,int y) {
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)	{
			Rect rect = dpad.getDrawable().getBounds();
			if(rect.contains(x, y)){	//	a dpad state was touched
				
					int col = (x -  rect.left) / (rect.width()/3);
					int row = (y -  rect.top) / (rect.height()/3);
					
					// When the size is not a multiple of three, the last pixels can land in a
					// fourth column or row (width 301: 301/3 = 100, offset 300 gives col 3), and
					// such points are ignored.
					if(col < 3 && row <3){
						onDpad(dpadStates[row][col]);
						handleStickKeys(2,action, dpadMotion[row][col*2], dpadMotion[row][col*2+1]);
					} else
					  
						return;
			}    
			else	{	//	not a dpad direction
				onDpad(99);
				handleStickKeys(2,action, 0, 0);
			}	
		}
	}
	
	
	/**
	 * Turns a touch point into the knob position and normalized axes for stick 0 or 1, or passes
	 * the dpad's -1/0/1 values straight through for viewID 2.
	 */
	private void handleStickKeys(int viewID,int action,int x,int y) {
		
		if (viewID < 2 && !mSticks[viewID].visible){
			return;	//	custom stick not visible
		}
		float xAxis;
		float yAxis;
		// The dpad skips clamping and drawing here; x and y already hold the -1, 0 or 1 values
		// from dpadMotion.
		if (viewID == 2)	{	//	dpad
			padHandler.onJoystick(viewID, x, y);
			return;
		}
		Rect stickBottom = mSticks[viewID].stickBottom.getBounds();
	    
		int dX = x - stickBottom.centerX();
		int dY = y - stickBottom.centerY();
				
		// These assignments keep only the sign of each offset, which the next step uses when the
		// offset must be clamped to half the base size.
		if(dX < 0) dX = -1;
		else dX = 1;
		if(dY < 0) dY = -1;
		else dY = 1;
		
		//	limit the movement to base bounds --------------
		if(Math.abs(x - stickBottom.centerX()) > stickBottom.width()/2)	dX = (stickBottom.width()/2 * dX);
		else	dX= x-stickBottom.centerX();
			
		if(Math.abs(y - stickBottom.centerY()) > stickBottom.height()/2) dY = (stickBottom.height()/2 * dY);
		else	dY= y-stickBottom.centerY(); 
		
		mSticks[viewID].setStickCenter(stickBottom.centerX() + dX,stickBottom.centerY() + dY);
		
		
		// The clamped offset is scaled to -1..1 by half the base size; with a 200-pixel base
		// centered at 500, x=560 gives 60*2/200 = 0.6, and x=650 is clamped to offset 100, giving
		// 1.0.
		xAxis = ((float)(dX))*2f / ((float)(stickBottom.width()));
		yAxis = ((float)(dY))*2f / ((float)(stickBottom.height()));
		
		xAxis = Math.min(1, Math.max(-1, xAxis));
	    yAxis = Math.min(1, Math.max(-1, yAxis));
	    
	    // Dead zone: anything under 5% of full travel reports as zero, so x=504 in the example
	    // above (0.04) reads as 0.
	    if(Math.abs(xAxis) < 0.05f)
	    	xAxis = 0.0f;
	    if(Math.abs(yAxis) < 0.05f)
	    	yAxis = 0.0f;
		
		GamepadConfig.log(action + " Stick[" + viewID + "]: x=" + xAxis + " y=" + yAxis);
	    padHandler.onJoystick(viewID, xAxis, yAxis);
	    
	    //	update view
		if (stickbase==null){
			// The redraw area is the base's bounds grown by half its width and height on each
			// side, which is twice its size and centered on it, so the knob's old and new
			// positions are both repainted.
			stickbase = new Rect( mSticks[viewID].stickBottom.getBounds());
			stickbase.left=stickbase.left-stickBottom.width()/2;
			stickbase.right=stickbase.right+stickBottom.width()/2;
			stickbase.top=stickbase.top-stickBottom.height()/2;
			stickbase.bottom=stickbase.bottom+stickBottom.height()/2;
		}		
		
	    this.invalidate(stickbase);
	    // Cleared so the next call recomputes the area from the stick's current bounds after it
	    // has been moved or scaled.
	    stickbase=null;
	}
	
	/**
	 * 1 ) left joystick
	 * 2 ) right joystick
	 * 3 ) arrows
	 * return true if touch is consumed
	 */
	private boolean handleJoysticksAndDpad(int pointerID,int x, int y,int action) {
		// Returns whether a stick or the dpad used the touch; pointerID -1 marks a pointer that is
		// not the one the event is about.
		boolean prev = false;	//	tap consumed by joystick or dpad
		if(pointerID == -1) return prev;
		GamepadConfig.log("handleJoysticks: x=" + x + " y=" + y);
		
		// In edit mode only moves are diverted here: the first control under the finger is
		// selected and either dragged to the finger or, with two or more fingers down, scaled by
		// the pinch. The result is true even when no control is hit.
		if(editMode && action == MotionEvent.ACTION_MOVE){
				if(mSticks[0].visible && mSticks[0].stickBottom.getBounds().contains(x,y))	{
				    	if(mode >= 2){
							zoom(mSticks[0], newDist, oldDist);
						}
						else{
							mSticks[0].setCenter(x,y);
						}
						mSticks[0].setSelected(true);
						this.invalidate();
					
				} else if(mSticks[1].visible && mSticks[1].stickBottom.getBounds().contains(x,y))	{
				    	if(mode >= 2){
							zoom(mSticks[1], newDist, oldDist);
						}
						else{
							mSticks[1].setCenter(x,y);
						}						
						mSticks[1].setSelected(true);
						this.invalidate();
					
				} else if(dpad.visible && dpad.getDrawable().getBounds().contains(x,y)) {
				       	if(mode >= 2)
							zoom(dpad, newDist, oldDist);
						else
							dpad.setCenter(x,y);
					
						dpad.setSelected(true);
						this.invalidate();
					
				}
				prev = true;
		}
		
		else{
			// Play path, also used for down and up in edit mode. A down claims every control whose
			// bounds contain the point, so overlapping controls can share one finger.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
	
					if(mSticks[0].visible && mSticks[0].stickBottom.getBounds().contains(x,y))	{
						mSticks[0].pointerID = pointerID;
						handleStickKeys(0,MotionEvent.ACTION_DOWN,x,y);
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
						
					}
					if(mSticks[1].visible && mSticks[1].stickBottom.getBounds().contains(x,y)) {
						mSticks[1].pointerID = pointerID;
						handleStickKeys(1,MotionEvent.ACTION_DOWN,x,y);
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
						
					}
					if(dpad.visible && dpad.getDrawable().getBounds().contains(x,y)) {
						dpad.pointerID = pointerID;
						handleDpad(MotionEvent.ACTION_DOWN,x,y);
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
						
					}
						
						
					
					return prev;
					
				// A move follows the pointer each control captured, even outside its bounds, so a
				// stick stays at its clamped edge and the dpad falls back to center.
				case MotionEvent.ACTION_MOVE:
						if(mSticks[0].visible && mSticks[0].pointerID == pointerID)	{
							
							handleStickKeys(0,MotionEvent.ACTION_MOVE,x,y);	
							prev = true;
						}
						if(mSticks[1].visible && mSticks[1].pointerID == pointerID) {
							
							handleStickKeys(1,MotionEvent.ACTION_MOVE,x,y);
							prev = true;
						}
						if(dpad.visible && dpad.pointerID == pointerID) {
						
							handleDpad(MotionEvent.ACTION_MOVE,x,y);
							prev = true;
						}
						return prev;
						
					
				// On release, a stick's knob returns to its base center and axis values of zero
				// are reported before the redraw.
				case MotionEvent.ACTION_UP:	
					if(mSticks[0].visible && mSticks[0].pointerID == pointerID)	{
						
						mSticks[0].pointerID = -1;
						// Recentering on the base center is what makes the knob snap back once the
						// finger lifts.
						mSticks[0].setCenter(mSticks[0].stickBottom.getCenter().x, mSticks[0].stickBottom.getCenter().y);
						padHandler.onJoystick(0, 0, 0);
						this.invalidate();
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
						
					}
					if(mSticks[1].visible && mSticks[1].pointerID == pointerID)	{
						
						mSticks[1].pointerID = -1;
						mSticks[1].setCenter(mSticks[1].stickBottom.getCenter().x, mSticks[1].stickBottom.getCenter().y);
						padHandler.onJoystick(1, 0, 0);
						this.invalidate();
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
						
					}
					if(dpad.visible && dpad.pointerID == pointerID)	{
						
						dpad.pointerID = -1;
						// A release of the dpad reuses the center state 99, which sends key up for
						// any held direction, then reports zero motion.
						onDpad(99);
						handleStickKeys(2,action, 0, 0);
						this.invalidate();
						prev = true;
						if(GamepadConfig.enableVibrator){
							vibrator.vibrate(vibrateInterval);
						}
					}
					return prev;
					
				default:
					break;
			}
		}
		
		return prev;
	}

	/**
	 * Presses, slides and releases the rectangular buttons for one pointer. It always returns
	 * false, so the consumed flag in onTouch depends only on sticks and the dpad.
	 */
	private boolean handleButtons(int pointerID,int x, int y,int action) {
		if(pointerID == -1) return false;
		if(action==MotionEvent.ACTION_DOWN){
			for( CustomDrawableDul btn : buttons.getButtons()){

				// A pointer value of -1 marks a free button; only the first free visible button
				// under the finger is taken, because the method returns right after it.
				if(btn.visible && btn.pointer == -1 && btn.getBounds().contains(x, y)){
					btn.pointer = pointerID;
					btn.setState(1);	//	down
					if (editMode)		btn.setSelected(true);
					// Buttons that GamepadConfig reports as not found send a list of key codes at
					// once instead of a single mapped code.
					if(GamepadConfig.isNotFound(btn.id)){
						for(int copyID : GamepadConfig.getKeyCombinKeycode(btn.id)) 
							padHandler.onKey(true, copyID);
					}
					else{
						padHandler.onKey(true, GamepadConfig.getKeyCode(btn.id));
					}
					if(GamepadConfig.enableVibrator){
						vibrator.vibrate(vibrateInterval);
					}
					
					this.invalidate(btn.getBounds());
					return false;
				}
			}
		}
		else if(action==MotionEvent.ACTION_MOVE){
			for( CustomDrawableDul btn : buttons.getButtons()){

				if(btn.visible){
					// In edit mode a button moves or pinch-scales only while the finger that
					// pressed it stays inside its bounds, and only the first such button is
					// handled.
					if(editMode){
						if (btn.pointer == pointerID  && btn.getBounds().contains(x, y)) {
							if(mode >= 2){
								zoom(	buttons.getButton(btn.id), newDist, oldDist);
							}
							else{
								buttons.setCenter(btn.id,x, y);
							}
							
							
							this.invalidate();
							return false;
						}
					}
					else{
						// Outside edit mode a finger can slide onto a free button to press it, and
						// sliding off the button it holds releases it, giving roll-over behavior
						// between buttons.
						boolean tap = btn.getBounds().contains(x, y);
						if(btn.pointer == -1 && tap){
							btn.pointer = pointerID;
							btn.setState(1);	//	down
									
							
							if(GamepadConfig.isNotFound(btn.id)){
								for(int copyID : GamepadConfig.getKeyCombinKeycode(btn.id)) 
									padHandler.onKey(true, copyID);
							}
							else{
								padHandler.onKey(true, GamepadConfig.getKeyCode(btn.id));
							}
							if(GamepadConfig.enableVibrator){
								vibrator.vibrate(vibrateInterval);
							}
							
							this.invalidate(btn.getBounds());
						}
						else if(btn.pointer == pointerID  && !tap){
							btn.pointer = -1;
							btn.setState(0);	//	up	
							
							if(GamepadConfig.isNotFound(btn.id)){
								for(int copyID : GamepadConfig.getKeyCombinKeycode(btn.id)) 
									padHandler.onKey(false, copyID);
							}
							else{
								padHandler.onKey(false, GamepadConfig.getKeyCode(btn.id));
							}
							
							this.invalidate(btn.getBounds());
						}
					}
					
				}
			}
		}
		else if(action==MotionEvent.ACTION_UP){
			// Releases the first visible button held by this pointer and stops, since a pointer
			// holds at most one button through this method.
			for( CustomDrawableDul btn : buttons.getButtons()){
				if(btn.visible && pointerID == btn.pointer){
					btn.pointer = -1;
					btn.setState(0);	//	up
								
					if(GamepadConfig.isNotFound(btn.id)){
						for(int copyID : GamepadConfig.getKeyCombinKeycode(btn.id)) 
							padHandler.onKey(false, copyID);
					}
					else{
						padHandler.onKey(false, GamepadConfig.getKeyCode(btn.id));
					}
					this.invalidate(btn.getBounds());
					
					if(GamepadConfig.enableVibrator){
						vibrator.vibrate(vibrateInterval);
					}		
					break;
				}
			}
		}
		
		return false;
	}

	@Override
	public float getButtonsScale() {
		// Reports the first button's scale as the scale of all buttons; this needs a non-empty
		// list whose first element is a CustomDrawable.
		return ((CustomDrawable)(buttons.getButtons().get(0))).getScale();
	}
	@Override
	public int getPadAlpha() {    
		// The left stick's alpha stands for the whole pad, since setAlpha gives both sticks and
		// the buttons the same value.
		return mSticks[0].stick.getAlpha();
	}
	
	
	@Override
	public float getStickScale() {
		return mSticks[0].stick.getScale();
	}	

	@Override
	public void setButtonVisible(int ID,boolean visible) {
		// IDs 0 to 35 are buttons and their visibility is written to XReadPreferences; 291, 801
		// and 99 toggle the left stick, right stick and dpad without writing any preference here;
		// other IDs are ignored.
		if (ID >= 0 && ID <=35){            
			if (buttons.getButton(ID)!=null){
				buttons.getButton(ID).visible = visible;
				XReadPreferences xrp = new XReadPreferences(parent.getContext());
				xrp.setKeybtnVisible(ID, buttons.getButton(ID).visible);
			}
		}
		else if( ID == 291)
			mSticks[0].visible = visible;
		else if( ID == 801)
			mSticks[1].visible = visible;
		else if( ID == 99)
			dpad.visible = visible;
		
	}

	@Override
	public void updateVisible() {
		invalidate();
	}

	
	/**
	 * Draws every visible control in edit mode, using paintSelected for selected ones; the order
	 * (sticks, dpad, buttons) decides which is on top where they overlap.
	 */
	private void drawEditMode(Canvas paintCanvas){
		Paint mPaint = paint;
		
		if( mSticks[0].visible ){	//	custom stick visible
			if(mSticks[0].isSelected()){
				mPaint = paintSelected;
			}
			else{
				mPaint = paint;
			}

			paintCanvas.drawBitmap(mSticks[0].stickBottom.getBitmap(), null,
						mSticks[0].stickBottom.getBounds(),
						mPaint);
			paintCanvas.drawBitmap(mSticks[0].stick.getBitmap(), null,
						mSticks[0].stick.getBounds(),
						mPaint);
			
		}
		
		//	handle right custom stick
		if( mSticks[1].visible ){	//	custom stick visible
			if(mSticks[1].isSelected()){
				mPaint = paintSelected;
			}
			else{
				mPaint = paint;
			}
			
			paintCanvas.drawBitmap(mSticks[1].stickBottom.getBitmap(), null,
						mSticks[1].stickBottom.getBounds(),
						mPaint);
			paintCanvas.drawBitmap(mSticks[1].stick.getBitmap(), null,
						mSticks[1].stick.getBounds(),
						mPaint);
		}
		
		//	handle dpad
		if( dpad.visible ){
			if(dpad.isSelected()){
				mPaint = paintSelected;
			}
			else{
				mPaint = paint;
			}

			paintCanvas.drawBitmap(dpad.getDrawable().getBitmap(), null,
						dpad.getDrawable().getBounds(),
						mPaint);
		}
		
		//	handle buttons
		for(CustomDrawableDul btn:buttons.getButtons()){			
			if( btn.visible ){
				if(btn.isSelected()){
					mPaint = paintSelected;
				}
				else{
					mPaint = paint;
				}
				
				
				paintCanvas.drawBitmap(btn.getBitmap(), null, btn.getBounds(), mPaint);					
			}
		}
	
	}
	
	@Override
	protected void onDraw(Canvas paintCanvas) {
		super.onDraw(paintCanvas);
		
		// An inactive pad draws nothing, and onTouch and onLayout also return early in that state.
		if(!mActive)	return;   
		
		if(editMode){
			drawEditMode(paintCanvas);
		}
		else{
			//	handle left custom stick
			if ( mSticks[0].visible) {	//	custom stick visible
				
					paintCanvas.drawBitmap(
							mSticks[0].stickBottom.getBitmap(), null,
							mSticks[0].stickBottom.getBounds(),
							paint);
					
					// A stick knob that holds a pointer, a held dpad, and a button whose state is
					// not 0 are drawn with paint2, which keeps full alpha while paint carries the
					// user-chosen alpha.
					if( mSticks[0].pointerID >= 0 ){
						paintCanvas.drawBitmap(mSticks[0].stick.getBitmap(), null,
								mSticks[0].stick.getBounds(), paint2);
					}
					else{
						paintCanvas.drawBitmap(mSticks[0].stick.getBitmap(), null,
								mSticks[0].stick.getBounds(), paint);
					}
				
			}	
			//	handle right custom stick
			if ( mSticks[1].visible) {	//	custom stick visible
					
						paintCanvas.drawBitmap(
								mSticks[1].stickBottom.getBitmap(), null,
								mSticks[1].stickBottom.getBounds(),
								paint);
						
						if( mSticks[1].pointerID >= 0 ){
							paintCanvas.drawBitmap(mSticks[1].stick.getBitmap(), null,
									mSticks[1].stick.getBounds(), paint2);
						}
						else{
							paintCanvas.drawBitmap(mSticks[1].stick.getBitmap(), null,
									mSticks[1].stick.getBounds(), paint);
						}
					
				
			}	
			
			//	handle dpad
			if ( dpad.visible) {
					if( dpad.pointerID >= 0 ){
						paintCanvas.drawBitmap(dpad.getDrawable().getBitmap(), null,
								dpad.getDrawable().getBounds(), paint2);
					}
					else{
						paintCanvas.drawBitmap(dpad.getDrawable().getBitmap(), null,
								dpad.getDrawable().getBounds(), paint);
					}
				
			}	//	end if
			
			
			for(CustomDrawableDul btn:buttons.getButtons()){
				if( btn.visible ) {	
					if(btn.getState()==0){
						paintCanvas.drawBitmap(btn.getBitmap(), null, btn.getBounds(), paint);
					}
					else{
						paintCanvas.drawBitmap(btn.getBitmap(), null, btn.getBounds(), paint2);
					}
				}
			}	
		}
	
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The view lays itself out with the parent's bounds instead of the ones it was given.
		super.onLayout(changed, parent.getLeft(), parent.getTop(), parent.getRight(),
				parent.getBottom());
		
		GamepadConfig.log("this view: "+this.getWidth()+":"+this.getHeight());
		
		if(!mActive)	return;
		display.getOrientation();
	
		{
			// Saved positions and scales are reloaded on each layout pass, so controls take their
			// stored layout after a resize or rotation; paint then takes the stored alpha.
			mSticks[0].load();
			mSticks[1].load();
			dpad.load();
			buttons.load();
	    	paint.setAlpha(mSticks[0].stick.getAlpha());
			
	    	this.invalidate();
		}
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view measures itself as the whole display once Initialise has set display.
		if(display != null){
			GamepadConfig.log(display.getWidth()+"x"+display.getHeight());  
			setMeasuredDimension(display.getWidth(), display.getHeight());
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(!mActive)	return false;
		
		boolean consumed = false;
		
		int act = event.getActionMasked();
		 
		for(int i = 0; i < event.getPointerCount(); i++) {
			
			
			
			int index = event.getActionIndex();
			
			int id = event.getPointerId(i);
			int x = (int)event.getX(i);
			int y = (int)event.getY(i);
			
			switch(act){
				
				case MotionEvent.ACTION_DOWN:
					if(editMode){
						// A new gesture in edit mode starts a one-finger count and clears earlier
						// selections.
						mode = 1;
						clearSelectStatus();
					}
						
					if(index != i) {
						id = -1;
					}
				
					consumed |= handleJoysticksAndDpad(id, x, y, MotionEvent.ACTION_DOWN);
					consumed |= handleButtons(id, x, y, MotionEvent.ACTION_DOWN);

				break;
				
				case MotionEvent.ACTION_UP:
					if(editMode)
						mode = 0;
					if(index != i) {
						id = -1;
					}
				
					consumed |= handleJoysticksAndDpad(id, x, y, MotionEvent.ACTION_UP);
					consumed |= handleButtons(id, x, y, MotionEvent.ACTION_UP);
					
					
				break;		
				
				case MotionEvent.ACTION_POINTER_DOWN:
					if(editMode){
						mode++;
						// The second finger's arrival records the starting pinch distance; spacing
						// reads pointers 0 and 1, which exist from this point on.
						oldDist = spacing(event);
					}
					if(index != i) {
						id = -1;
					}
					consumed |= handleJoysticksAndDpad(id, x, y, MotionEvent.ACTION_DOWN);
					consumed |= handleButtons(id, x, y, MotionEvent.ACTION_DOWN);
					
					break;
				
				// Falls through into CANCEL so a lifted secondary finger is released like any
				// other.
				case MotionEvent.ACTION_POINTER_UP:
					if (editMode){
						mode--;
						oldDist = 0;
					}
				case MotionEvent.ACTION_CANCEL:
					// On CANCEL no id is replaced with -1, so every pointer is released and no key
					// or stick stays held.
					if(index != i && act != MotionEvent.ACTION_CANCEL) {
						id = -1;
					}
					consumed |= handleJoysticksAndDpad(id, x, y, MotionEvent.ACTION_UP);
					consumed |= handleButtons(id, x, y, MotionEvent.ACTION_UP);
					
					break;
				// Falls through to the shared move handling after refreshing the pinch distance.
				case MotionEvent.ACTION_MOVE:
					if(editMode){
						if(mode >= 2){
							newDist = spacing(event);
						}
					}
				case MotionEvent.ACTION_OUTSIDE:
					consumed |= handleJoysticksAndDpad(id, x, y, MotionEvent.ACTION_MOVE);
					consumed |= handleButtons(id, x, y, MotionEvent.ACTION_MOVE);
				break;
			
				default:	
					break;
			}

		}	//	end for
		
		// Always returns true, so the view goes on receiving the rest of each gesture.
		return true;
	}
	
	

	/**
	 * Reapplies the saved configuration of all controls and syncs paint's alpha with the left
	 * stick.
	 */
	public void load(){
    	/*	apply saved changes	*/
		mSticks[0].load();
		mSticks[1].load();
		dpad.load();   	
		buttons.load();
		
    	paint.setAlpha(mSticks[0].stick.getAlpha());    	
    	invalidate();
    
	}
	
	
	/**
	 * Saves under the folded orientation from getorient, which is 0 when there is no display.
	 */
	public void save(){
		mSticks[0].save(getorient());
		mSticks[1].save(getorient());
		dpad.save(getorient());   	
		buttons.save(getorient());
		invalidate();
	}
	
	@Override
	public void save(boolean global){
		GamepadConfig.log("saving new input configuration!");
		
		// 180 is stored as 0 and 270 as 90, so each portrait or landscape layout covers both of
		// its rotations.
		int orient = display.getOrientation();
		if(orient == Surface.ROTATION_180){
			orient = Surface.ROTATION_0;
		}else if(orient == Surface.ROTATION_270){
			orient = Surface.ROTATION_90;
		}

    	mSticks[0].save(global,orient);
    	mSticks[1].save(global,orient);
    	dpad.save(global,orient);    	
    	buttons.save(global,orient);
    	
    	invalidate();
	}	
	
	/**
	 * Restores every control's defaults, recomputes positions and sets a shared alpha of 160.
	 */
	public void reset() {
		
		mSticks[0].reset();
		mSticks[0].updatePos();
		mSticks[1].reset();
		mSticks[1].updatePos();
		dpad.reset();
		dpad.updatePos();
		buttons.reset();
		buttons.updatePos();
		
		setAlpha(160);
		
		invalidate();
		
	}
	
	/**
	 * Resets sizes to 1.0 and alpha to 100; only the stick drawables are reset with the given
	 * argument, while the dpad and buttons are just repositioned.
	 */
	@Override
	public void reset(int resetdpad) {	
		setAlpha(100);
		setStickScale(0,1.0f);
		setStickScale(1,1.0f);
		setButtonsScale(1.0f);
		mSticks[0].stick.reset(resetdpad);   	
		mSticks[0].updatePos();
		mSticks[1].stick.reset(resetdpad);   	
		mSticks[1].updatePos();
		dpad.updatePos();    	
		buttons.updatePos();
		
		invalidate();
	}
	
	@Override
	public void setActive(boolean active) {
		mActive = active;
		invalidate();
		
	}
	
	public boolean isActive(){
		return mActive;
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Values outside 0 to 255 are ignored, but the view is still redrawn.
		if (alpha >= 0 && alpha <= 255) {
			mSticks[0].setAlpha(alpha);
			mSticks[1].setAlpha(alpha);
			buttons.setAlpha(alpha);
			paint.setAlpha(alpha);
		}
		invalidate();
	}
	
	@Override
	public void setButtonsScale(float scale) {
		// Scales outside 0.2 to 2.0 inclusive are ignored; setStickScale applies the same range to
		// stick 0 or 1.
		if (scale >= 0.2 && scale <= 2.0) {
			buttons.setScale(scale);
		}
		invalidate();
	}
	
	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		invalidate();
	}

	@Override
	public void postInvalidate(int peroid) {
		
	}

	@Override
	public void setStickScale(int viewID,float scale) {
		if (scale >= 0.2 && scale <= 2.0) {
			mSticks[viewID].setScale(scale);
		}
		invalidate();
	}


	@Override
	public void setStyle(int styleID) {
	}


	public void setVibrator(boolean value){
		GamepadConfig.enableVibrator = value;
	}
	
	//----------------------------------------------------------------------------------------------
	// 쟤스처 검출 메소드
	private float spacing(MotionEvent event) {
		  // Euclidean distance between pointers 0 and 1; the event must carry at least two
		  // pointers.
		  float x = event.getX(0) - event.getX(1);
		  float y = event.getY(0) - event.getY(1);
		  return FloatMath.sqrt(x * x + y * y);
	}
	
	private void zoom(Object pad,float space,float oldspace){
		// oldspace stays at the pinch-start value, so each move adds a step based on the whole
		// spread so far: spreading from 200 to 700 pixels adds 0.1 per move event.
		float step = (space-oldspace)/5000;
		if(pad instanceof SoftwareStick){
			float myscale = ((SoftwareStick)pad).stickBottom.scale + step;
			// Sticks are held to 0.5 to 2.5; the dpad and buttons below are held to 0.75 to 2.5.
			if(myscale<0.5) myscale=0.5f;
			if(myscale>2.5) myscale=2.5f;
			((SoftwareStick)pad).setScale( myscale );
		}
		else if( pad instanceof SoftwareDpad ){
			float myscale = ((SoftwareDpad)pad).dpadDraws[0].scale + step;
			if(myscale<0.75) myscale=0.75f;
			if(myscale>2.5) myscale=2.5f;
			((SoftwareDpad)pad).setScale( myscale );
		}
		else if( pad instanceof CustomDrawableDul ){
			float myscale = ((CustomDrawableDul)pad).scale + step;
			if(myscale<0.75) myscale=0.75f;
			if(myscale>2.5) myscale=2.5f;
			((CustomDrawableDul)pad).setScale( myscale );
		}
	}

	/**
	 * Returns the display rotation folded the same way as in save(boolean), or 0 before Initialise
	 * has set a display.
	 */
	public int getorient() {
		int orient=0;
		if(display == null){
			orient=0;
		}
		else{
			orient = display.getOrientation();
			if(orient == Surface.ROTATION_180){
				orient = Surface.ROTATION_0;
			}else if(orient == Surface.ROTATION_270){
				orient = Surface.ROTATION_90;
			}
		}
		
		return orient;
	}
	@Override
	public boolean isEditMode() {
		return editMode;
	}
	

	/**
	 * Steps the scale by 0.1 within 0.2 to 4.0; 3.95 zoomed in gives 4.0, and 0.25 zoomed out
	 * gives 0.2.
	 */
	final float zoomScale(float scale,boolean zoomIn){
		float newScale;
		if (zoomIn)	{
			newScale = scale + .1f;
			if (newScale > 4.0f)
				newScale = 4.0f;
		}
		else {
			newScale = scale - .1f;
			if (newScale < .2f)
				newScale = .2f;	
		}
		return newScale;
	}
	
	
	@Override
	public void zoom(boolean zoomIn) {
		//	check if any items are selected
		boolean ifBtnSelected=false;
		for(CustomDrawableDul btn:buttons.getButtons()){
			if(btn.isSelected()){
				ifBtnSelected = true;
				break;
			}			
		}
		
		boolean nonSelected = false;
		// With nothing selected every control is scaled; otherwise only the selected ones are.
		if( !mSticks[0].isSelected()&& !mSticks[1].isSelected()&& !dpad.isSelected()&& !ifBtnSelected)
			nonSelected = true;			
			
		float scale;
		
		if (mSticks[0].isSelected() || nonSelected ) {							//	custom left stick selected
			scale = mSticks[0].getScale();
			
			scale = zoomScale(scale , zoomIn);	
			mSticks[0].setScale(scale);		
		}
		
		if (mSticks[1].isSelected() || nonSelected) {							//	custom right stick selected
			scale = mSticks[1].getScale();
								
			scale = zoomScale(scale , zoomIn);					
			
			mSticks[1].setScale(scale);
		}	
	
		if (dpad.isSelected() || nonSelected ) {									//	dpad selected
			scale = dpad.getScale();

			scale = zoomScale(scale , zoomIn);
			
			dpad.setScale(scale);
		}
		
		//	zoom button selection
		for(CustomDrawableDul btn:buttons.getButtons()){
			if (btn.isSelected() || nonSelected) {
		        scale = btn.getScale();
		        
		        scale = zoomScale(scale , zoomIn);
		        
		        btn.setScale( scale);
			}
		}
	
		this.invalidate();
			
	}
	
	/**
	 * Deselects every control; onTouch calls it when an edit-mode gesture starts, so only the
	 * control touched in that gesture ends up selected.
	 */
	private void clearSelectStatus(){
		
		mSticks[0].setSelected(false);
		mSticks[1].setSelected(false);
		dpad.setSelected(false);
		for(CustomDrawableDul btn:buttons.getButtons()){
			btn.setSelected(false);
		}
		this.invalidate();		
	}

	

}
