/*
 * Shows a full-width, non-focusable popup bar of tile buttons at the top of the parent view for
 * editing the emulator's on-screen pad. Each button either opens a secondary popup through
 * PopupWindowsHelper or sends a broadcast whose action is EMU_COMMON, with EMU_ACTION set to
 * S_VIRTUAL_PAD and an int EMU_ACTION_VALUE naming the command. Whether activityContext is null
 * decides which PopupWindowsHelper overload every secondary popup uses. The parent view must be
 * set, by a constructor or setParent, before showWindow(true) can show anything.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuCmds;
import com.zenverex.prirofen.service.CodeReceiverHelper;

public class VirtualWindow extends PopupWindow implements View.OnClickListener {
	
	/**
	 * Dismisses this window when run. It is posted only through delayHide.
	 */
	private Runnable delayHideRun = new Runnable() {
		@Override
		public void run() {
			VirtualWindow.this.dismiss();
		}
	};
	/**
	 * Static, so all instances share one handler, bound to the looper of the thread that first
	 * loads this class.
	 */
	private static Handler sHandler = new Handler( );
	private AnimationSet mInOutAlpha;
	TileButton set_transparent;
	TileButton set_size;
	Context activityContext;
	Context mContext;
	View parentView;
	CodeReceiverHelper prirofenHelper;
	
	/**
	 * Removes any pending post before reposting, so repeated calls restart one 15-second countdown
	 * instead of queuing several dismissals.
	 */
	private void delayHide() {
		sHandler.removeCallbacks(delayHideRun);
		sHandler.postDelayed(delayHideRun, 15000);
	}
	
	boolean isEmu = false;

	/**
	 * Emulator variant: inflates virtual_popwind_emu with the activity context but loads the
	 * background from mainContext. Keeping activeContext makes later popups use the
	 * activity-context overloads.
	 */
	public VirtualWindow(Context mainContext,Context activeContext , View parent) {
		super(mainContext);
		
		this.mContext = mainContext;
		this.activityContext = activeContext;
		this.parentView = parent;
		isEmu = true;
		
		View v = LayoutInflater.from(activeContext).inflate(R.layout.virtual_popwind_emu,
				null);
		// 设置弹出窗体的View
		this.setContentView(v);
		// Together with the disabled outside touch, the window stays open until one of its own
		// buttons dismisses it.
		this.setFocusable(false);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.tr));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 禁止点击取消
		this.setOutsideTouchable(false); 
		// Returning false consumes no touch, so every event still reaches the buttons in the
		// content view.
		this.setTouchInterceptor(new View.OnTouchListener() { 

            @Override 
            public boolean onTouch(View v, MotionEvent event) { 

                return false; 
            } 
        });
		initView(v);
	}
	
	/**
	 * Plain variant: inflates virtual_popwind, and the null activityContext selects the helper
	 * overloads without an activity context.
	 */
	public VirtualWindow(Context context,  View parent) {
		super(context);
		
		this.mContext = context;
		this.activityContext = null;
		this.parentView = parent;
		
		View v = LayoutInflater.from(context).inflate(R.layout.virtual_popwind,
				null);
		// 设置弹出窗体的View
		this.setContentView(v);
		this.setFocusable(false);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.tr));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 禁止点击取消
		this.setOutsideTouchable(false); 
		this.setTouchInterceptor(new View.OnTouchListener() { 

            @Override 
            public boolean onTouch(View v, MotionEvent event) { 

                return false; 
            } 
        });
		initView(v);
	}
	
	public void setParent(View parent) {
		this.parentView = parent;
	}
	
	/**
	 * Only set_bursts is null-checked, so a layout may omit it. The other ids must be present, or
	 * setOnClickListener on the null result throws a NullPointerException.
	 */
	private void initView(View v) {
		
		set_transparent = (TileButton) v.findViewById(R.id.set_transparent);
		set_transparent.setOnClickListener(this);
		
		set_size = (TileButton) v.findViewById(R.id.set_size);
		set_size.setOnClickListener(this);
		
		TileButton set_ok = (TileButton) v.findViewById(R.id.set_ok);
		set_ok.setOnClickListener(this);
		
		TileButton set_bursts = (TileButton) v.findViewById(R.id.set_bursts);
		if (set_bursts != null) {
			set_bursts.setOnClickListener(this);
		}
		
		TileButton set_combination= (TileButton) v.findViewById(R.id.set_combination);
		set_combination.setOnClickListener(this);
		
		TileButton set_default = (TileButton) v.findViewById(R.id.set_default);
		set_default.setOnClickListener(this);
	}
	
	/**
	 * Does nothing when show_animation is false or no parent is set. Otherwise it anchors at the
	 * top with zero offsets.
	 */
	public void showWindow(boolean show_animation) {
		
		
		if (show_animation) {
			if (parentView != null) {
				showAtLocation(parentView, Gravity.TOP, 0, 0);
			}
		}
	}

	/**
	 * Also serves button_ok and button_cancel in the confirmation popup opened by set_default,
	 * because that branch registers this object on them.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.set_transparent) {
			clickAddSubtract(v);
			// Recorded after clickAddSubtract runs, so that method compares against the previously
			// tapped button, not the current one.
			lastId = v.getId();
		} else if (v.getId() == R.id.set_size) {
			clickAddSubtract(v);
			lastId = v.getId();
		} else if (v.getId() == R.id.set_ok) {
			// Closes this bar and any helper popup, then broadcasts SAVE_CONTROL (58).
			dismiss();
			PopupWindowsHelper.dismiss();
			
			Intent intent =new Intent();
			intent.setAction(EmuCmds.EMU_COMMON);
			intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
			intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.SAVE_CONTROL);
			mContext.sendBroadcast(intent);
			
		} else if (v.getId() == R.id.set_default) {
			PopupWindowsHelper.dismiss();
			
			// Opens a full-screen emu_common_choose confirmation. Confirming broadcasts
			// RESTORE_CONTROL; cancelling only closes the confirmation and leaves this bar open.
			View view = null;
			if (activityContext != null) {
				view = PopupWindowsHelper.showPopupWindow(mContext,activityContext, R.layout.emu_common_choose, parentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
			} else {
				view = PopupWindowsHelper.showPopupWindow(mContext, R.layout.emu_common_choose, parentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
			}
			
			view.findViewById(R.id.button_ok).setOnClickListener(this);
			view.findViewById(R.id.button_cancel).setOnClickListener(this);
		} else if (v.getId() == R.id.set_bursts) {
			
			// Unlike set_ok, this bar stays open; only the helper popup is closed before
			// SET_TURBO_KEY (52) is sent.
			PopupWindowsHelper.dismiss();
			
			Intent intent =new Intent();
			intent.setAction(EmuCmds.EMU_COMMON);
			intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
			intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.SET_TURBO_KEY);
			mContext.sendBroadcast(intent);
		} else if (v.getId() == R.id.set_combination) {
			
			// The bar stays open here too, and SET_EXTRA_KEY (51) is sent.
			PopupWindowsHelper.dismiss();
			
			Intent intent =new Intent();
			intent.setAction(EmuCmds.EMU_COMMON);
			intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
			intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.SET_EXTRA_KEY);
			mContext.sendBroadcast(intent);
			
		} else if (v.getId() == R.id.button_ok) {
			// Sends the restore command first, then closes both the confirmation and this bar.
			Intent intent =new Intent();
			intent.setAction(EmuCmds.EMU_COMMON);
			intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
			intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.RESTORE_CONTROL);
			mContext.sendBroadcast(intent);
			
			PopupWindowsHelper.dismiss();
			dismiss();
		} else if (v.getId() == R.id.button_cancel) {

			PopupWindowsHelper.dismiss();
		}
	}
	
	/**
	 * Id of the last transparency or size button tapped; 0 until the first tap.
	 */
	int lastId;
	
	/**
	 * Toggles the add/subtract menu under the tapped button. If the helper popup is showing and v
	 * matches lastId, it closes the menu. Otherwise it replaces any open popup with a new menu
	 * whose top-left sits at the button's bottom-left. For example, a button at window position
	 * (120, 40) with height 60 puts the menu at (120, 100). A second tap on the same button closes
	 * the menu, and a third tap reopens it, because by then nothing is showing.
	 */
	private void clickAddSubtract(final View v) {
		if (PopupWindowsHelper.isShowing()) {
			if (PopupWindowsHelper.isShowing() && v.getId() == lastId) {
				PopupWindowsHelper.dismiss();
			} else {
				PopupWindowsHelper.dismiss();
				int[] location = new int[2];
				// Coordinates are relative to this popup's window and are passed on as the menu's
				// offsets.
				v.getLocationInWindow(location);  
				
				View view = null;
				
				if (activityContext != null) {
					view = PopupWindowsHelper.showPopupWindowDown_Menu(mContext, activityContext, R.layout.add_subtract,
							 parentView,location[0], location[1]+v.getHeight(), Gravity.NO_GRAVITY);
				} else {
					view = PopupWindowsHelper.showPopupWindowDown_Menu(mContext, R.layout.add_subtract,
							 parentView,location[0], location[1]+v.getHeight(), Gravity.NO_GRAVITY);
				}
				
				TileButton set_add = (TileButton) view.findViewById(R.id.set_add);
				TileButton set_subtract = (TileButton) view.findViewById(R.id.set_subtract);
				
				// Captures the final v, so one add/subtract layout serves both settings.
				// Transparency maps to INC_TRANSPARENT (55) or DEC_TRANSPARENT (56), and size maps
				// to ZOOMIN_CONTROL (53) or ZOOMOUT_CONTROL (54). The menu stays open, so each tap
				// sends one more step.
				set_add.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent =new Intent();
						intent.setAction(EmuCmds.EMU_COMMON);
						intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
						if (v.getId() == R.id.set_transparent) {
							intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.INC_TRANSPARENT);
						} else if (v.getId() == R.id.set_size) {
							intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.ZOOMIN_CONTROL);
						}
						mContext.sendBroadcast(intent);
					}
				});
				set_subtract.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent =new Intent();
						intent.setAction(EmuCmds.EMU_COMMON);
						intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
						if (v.getId() == R.id.set_transparent) {
							intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.DEC_TRANSPARENT);
						} else if (v.getId() == R.id.set_size) {
							intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.ZOOMOUT_CONTROL);
						}
						mContext.sendBroadcast(intent);
					}
				});
			}
		} else {
			
			// Same menu setup as the replacing branch, used when no helper popup is showing.
			PopupWindowsHelper.dismiss();
			
			int[] location = new int[2];
			v.getLocationInWindow(location);  
			
			View view = null;
			
			if (activityContext != null) {
				view = PopupWindowsHelper.showPopupWindowDown_Menu(mContext,activityContext, R.layout.add_subtract,
						 parentView,location[0], location[1]+v.getHeight(), Gravity.NO_GRAVITY);
			} else {
				view = PopupWindowsHelper.showPopupWindowDown_Menu(mContext, R.layout.add_subtract,
						 parentView,location[0], location[1]+v.getHeight(), Gravity.NO_GRAVITY);
			}
			
			TileButton set_add = (TileButton) view.findViewById(R.id.set_add);
			TileButton set_subtract = (TileButton) view.findViewById(R.id.set_subtract);
			
			set_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent =new Intent();
					intent.setAction(EmuCmds.EMU_COMMON);
					intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
					if (v.getId() == R.id.set_transparent) {
						intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.INC_TRANSPARENT);
					} else if (v.getId() == R.id.set_size) {
						intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.ZOOMIN_CONTROL);
					}
					mContext.sendBroadcast(intent);
				}
			});
			
			set_subtract.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent =new Intent();
					intent.setAction(EmuCmds.EMU_COMMON);
					intent.putExtra(EmuCmds.EMU_ACTION, EmuCmds.S_VIRTUAL_PAD);
					if (v.getId() == R.id.set_transparent) {
						intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.DEC_TRANSPARENT);
					} else if (v.getId() == R.id.set_size) {
						intent.putExtra(EmuCmds.EMU_ACTION_VALUE, EmuCmds.ZOOMOUT_CONTROL);
					}
					mContext.sendBroadcast(intent);
				}
			});
		}
	}
	
	/**
	 * The cast requires alpha_in_out to have a set as its root. The animation repeats from its
	 * start without end.
	 */
	private void initAnima() {
		mInOutAlpha = (AnimationSet) AnimationUtils.loadAnimation(mContext,R.anim.alpha_in_out);
		mInOutAlpha.setRepeatMode(Animation.RESTART);
    	mInOutAlpha.setRepeatCount(Animation.INFINITE);
	}
}
