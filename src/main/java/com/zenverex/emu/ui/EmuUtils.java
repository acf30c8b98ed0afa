/*
 * Inflates a floating in-game menu and wires its buttons to an EmuOperation. initMenu inflates the
 * layout, sets the click handlers, starts with the child menu collapsed and hands the root view to
 * the AddEmuView callback. setEmuOpera must be called before any button is tapped, since every
 * handler dereferences emuOpera. The common-menu map from emuOpera decides which buttons appear
 * and which icons they show; a missing key hides its button. Expanding the menu refreshes the
 * buttons through initMenuState, and closeEmu collapses it when a touch lands outside the menu
 * view.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.interfaces.EmuOperation;
import com.zenverex.emu.utils.EmuCmds;
import com.zenverex.emu.utils.LogUtil;

public class EmuUtils {
	ImageView menu;
	ImageView menu_sound_imageView;
	ImageView menu_speed_imageView;
	LinearLayout menu_screenshot;
	LinearLayout menu_sound;
	LinearLayout menu_state;
	LinearLayout menu_speed;
	Context mContext;
	EmuOperation emuOpera;
	protected View menuWindow;
	LinearLayout child_menu;
	AddEmuView addEmuView;
	/**
	 * Lets the host decide where the inflated menu view is attached.
	 */
	public interface AddEmuView{
		public void addView(View view);
	}
	
	public EmuUtils(Context context, AddEmuView addEmuView){
		mContext =context;
		this.addEmuView = addEmuView;
	}
	public void setEmuOpera(EmuOperation opera){
		emuOpera = opera;
	}
	/**
	 * Must run before menuDisplay, closeEmu or initMenuState, which all use the views assigned
	 * here.
	 */
	public void initMenu() {
		menuWindow = LayoutInflater.from(mContext).inflate(
				R.layout.choose_menu, null);
		menu = (ImageView) menuWindow.findViewById(R.id.menu);
		menu_sound_imageView = (ImageView) menuWindow.findViewById(R.id.menu_sound_image);
		menu_speed_imageView = (ImageView) menuWindow.findViewById(R.id.menu_speed_image);

		child_menu = (LinearLayout) menuWindow.findViewById(R.id.child_menu);
		menu_screenshot = (LinearLayout) menuWindow
				.findViewById(R.id.menu_screenshot);
		menu_sound = (LinearLayout) menuWindow.findViewById(R.id.menu_sound);
		menu_state = (LinearLayout) menuWindow.findViewById(R.id.menu_state);
		menu_speed = (LinearLayout) menuWindow.findViewById(R.id.menu_speed);

		menu_screenshot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				emuOpera.takeScreenshot();
			}
		});
		// Performs a quick save and shows a centred toast without checking whether the save
		// succeeded.
		menu_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				emuOpera.quickSave();
				ToastUtil.poShort(mContext,mContext.getString(R.string.quicksave_ok),Gravity.CENTER);
			}
		});
		menu_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LogUtil.i("liushen", "emuOpera.getCommonMenu().get(EmuCmds.S_SOUND)"+emuOpera.getCommonMenu().get(EmuCmds.S_SOUND));
				// Tapping flips the sound: the icon shows the new state and setSound receives the
				// opposite of the current value. Any value other than the two constants leaves
				// both the icon and the sound unchanged.
				if(emuOpera.getCommonMenu().get(EmuCmds.S_SOUND) != null ){
					// 81: 声音开, 80: 声音关
					if(EmuCmds.SOUND_ON == emuOpera.getCommonMenu().get(EmuCmds.S_SOUND)){
						menu_sound_imageView.setBackgroundResource(R.drawable.game_icon_fast_sound_off);
						emuOpera.setSound(false);
					}
					else if (EmuCmds.SOUND_OFF == emuOpera.getCommonMenu().get(EmuCmds.S_SOUND)){
						menu_sound_imageView.setBackgroundResource(R.drawable.game_icon_fast_sound_on);
						emuOpera.setSound(true);
					}
				}
			}
		});
		menu_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// setSpeed(true) is called on every tap, and initSpeed then reads S_SPEED back so
				// the icon matches whatever value the operation now stores.
				if(emuOpera.getCommonMenu().get(EmuCmds.S_SPEED) != null ){
					emuOpera.setSpeed(true);
					LogUtil.i("liushen", "emuOpera.getCommonMenu().get(EmuCmds.S_SPEED)"+emuOpera.getCommonMenu().get(EmuCmds.S_SPEED));
					initSpeed();
				}
			}
		});

		// Starts collapsed with the expand icon, matching the first branch of the toggle below.
		child_menu.setVisibility(View.GONE);
		menu.setBackgroundResource(R.drawable.game_icon_fast_expansion);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Expanding reloads the icons and button visibility from the common menu, so
				// changes made elsewhere show up; collapsing clears the parent background that
				// expanding set.
				if (child_menu.getVisibility() == View.GONE) {
					child_menu.setVisibility(View.VISIBLE);
					menu.setBackgroundResource(R.drawable.game_icon_fast_collapse);
					initMenuState();
					((View) menu.getParent()).setBackgroundResource(R.drawable.bg_menu);
				} else {
					child_menu.setVisibility(View.GONE);
					menu.setBackgroundResource(R.drawable.game_icon_fast_expansion);
					((View) menu.getParent()).setBackground(null);
				}
			}
		});
		addEmuView.addView(menuWindow);
	}
	/**
	 * Shows or hides only the toggle button and leaves the child menu's visibility as it is.
	 */
	public void menuDisplay(boolean show){
		if(show){
			menu.setVisibility(View.VISIBLE);
		}
		else{
			menu.setVisibility(View.GONE);
		}
	}
	/**
	 * SPEED 110 to 113 selects accelerate icon 0 to 3, and other values keep the current icon.
	 * SPEED must be non-null, since the comparison unboxes it.
	 */
	public void initSpeed(){
		if( EmuCmds.SPEED_1x == emuOpera.getCommonMenu().get(EmuCmds.S_SPEED)){
			menu_speed_imageView.setBackgroundResource(R.drawable.game_icon_fast_accelerate_1);
		}
		else if (EmuCmds.SPEED_2x == emuOpera.getCommonMenu().get(EmuCmds.S_SPEED)){
			menu_speed_imageView.setBackgroundResource(R.drawable.game_icon_fast_accelerate_2);
		}
		else if (EmuCmds.SPEED_3x == emuOpera.getCommonMenu().get(EmuCmds.S_SPEED)){
			menu_speed_imageView.setBackgroundResource(R.drawable.game_icon_fast_accelerate_3);
		}
		else if (EmuCmds.SPEED_OFF == emuOpera.getCommonMenu().get(EmuCmds.S_SPEED)){
			menu_speed_imageView.setBackgroundResource(R.drawable.game_icon_fast_accelerate_0);
		}
	}
	/**
	 * Buttons hidden here are never made visible again by this class, so a key that later appears
	 * in the common menu does not bring its button back.
	 */
	public void initMenuState(){
		if(emuOpera.getCommonMenu().get(EmuCmds.S_SOUND) != null ){
			if(EmuCmds.SOUND_ON == emuOpera.getCommonMenu().get(EmuCmds.S_SOUND)){
				menu_sound_imageView.setBackgroundResource(R.drawable.game_icon_fast_sound_on);
			}
			else if (EmuCmds.SOUND_OFF == emuOpera.getCommonMenu().get(EmuCmds.S_SOUND)){
				menu_sound_imageView.setBackgroundResource(R.drawable.game_icon_fast_sound_off);
			}
		}
		else{
			menu_sound.setVisibility(View.GONE);
		}
		if(emuOpera.getCommonMenu().get(EmuCmds.S_SPEED) != null ){
			initSpeed();
		}
		else{
			menu_speed.setVisibility(View.GONE);
		}
		if(emuOpera.getCommonMenu().get(EmuCmds.S_QUICK_SAVE) == null ){
			menu_state.setVisibility(View.GONE);
		}
		if(emuOpera.getCommonMenu().get(EmuCmds.S_SCREENSHOT) == null ){
			menu_screenshot.setVisibility(View.GONE);
		}
	}
	/**
	 * Compares a touch point with menuWindow's left, top, width and height in its parent's
	 * coordinates, and points on the edge count as outside. Example: with left 0, top 0, width 100
	 * and height 50, a touch at (100, 20) collapses an open menu but (50, 20) does not.
	 */
	public void closeEmu(int x,int y){
		int y1 =menuWindow.getTop();
		int x1 = menuWindow.getLeft();
		int x2 = x1+menuWindow.getWidth();
		int y2 =y1+ menuWindow.getHeight();
		
		// 点击菜单区域外时收起子菜单
		if((x <= x1 || x >= x2 || y <= y1 || y >= y2)&& child_menu.getVisibility()==0){
			child_menu.setVisibility(View.GONE);
			menu.setBackgroundResource(R.drawable.game_icon_fast_expansion);
			((View) menu.getParent()).setBackground(null);
		}
	}
}
