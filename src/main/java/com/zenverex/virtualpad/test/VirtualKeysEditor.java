/*
 * Runs a full-screen, untitled activity that hosts a SoftwareInputView in edit mode so the
 * on-screen gamepad layout can be rearranged. onCreate builds the view with the current platform
 * type, calls GamepadConfig.initialise, then initialises the view against an inflated layout, with
 * this activity as its GamepadHandler. Releasing the back key opens the options menu, whose items
 * open a key-combination dialog, save and close, reset, or close without saving. Subclasses choose
 * the platform by calling setPlatformtype before onCreate, because onCreate creates the view with
 * that value.
 */
package com.zenverex.virtualpad.test;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenverex.virtualpad.GamepadConfig;
import com.zenverex.virtualpad.GamepadHandler;
import com.zenverex.virtualpad.KeyCombinDialog;
import com.zenverex.virtualpad.R;
import com.zenverex.virtualpad.SoftwareInputView;
import com.zenverex.virtualpad.util.XUtil;

/**
 * 这是自定义按键的Activity.<br>
 * 当启动了这个Activity的时候，会执行GamepadConfig.initialise(this, "", "");<br>
 * 必须设置getPlatformtype()的返回值为你模拟的平台系统.<br>
 */
public class VirtualKeysEditor extends Activity implements GamepadHandler {
	public SoftwareInputView inputView;
	/**
	 * Platform handed to SoftwareInputView; it is read when onCreate creates the view, so
	 * subclasses set it first.
	 */
	XUtil.platformType platformtype = XUtil.platformType.MAME;
	boolean inEdit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Resources res=getResources();
		Drawable background=res.getDrawable(R.drawable.black);
		getWindow().setBackgroundDrawable(background);
		LayoutInflater inflater= LayoutInflater.from(this);
		View parentView= inflater.inflate(R.layout.editvirtualpad_activity, null);
		
		// The platform is read here, before anything else touches the view, which is why a
		// subclass must set it ahead of super.onCreate.
		inputView = new SoftwareInputView(this,this.getPlatformtype());
		// The preference file follows GamepadConfig.gameName, so it is set before the view reads
		// its saved layout.
		GamepadConfig.initialise(this, "", "");
		inputView.Initialise(this,parentView,this);
		
		inputView.setEditMode(true);


	
		FrameLayout.LayoutParams surface_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The input view itself becomes the whole content; parentView is only handed to
		// Initialise.
		this.setContentView(inputView, surface_params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.virualpad_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.keyCombin) { 
			KeyCombinDialog keyCombinDialog=new KeyCombinDialog(this,inputView);
			keyCombinDialog.show();
		}else if (id == R.id.savekey) { 
			// Saving comes before finish so the layout is stored before the activity closes,
			// whereas the exit item closes without saving.
			inputView.save();
			finish();
		}else if (id == R.id.resetkey) { 
			inputView.reset();
		}else if (id == R.id.exit) { 
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isKeepGoing = true;
		// Back is consumed on key-up and opens the menu, so it never reaches the default handling
		// that would close the activity.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			isKeepGoing = false;
			openOptionsMenu();
		}
		if (isKeepGoing)
			return super.onKeyUp(keyCode, event);
		else
			return true;
	}
	@Override
	public void onKey(boolean pressed, int keyCode) {
		// Callback on Key Pressed/Depressed
		GamepadConfig.log("onKey:"+keyCode + " " +pressed);
	}

	@Override
	public void onJoystick(int stickID, float xAxis, float yAxis) {
		// Callback on joystick movement
		GamepadConfig.log("onJoystick:"+stickID + " (" +xAxis + "," +yAxis+")");
	}
	public XUtil.platformType getPlatformtype() {
		return platformtype;
	}
	public void setPlatformtype(XUtil.platformType platformtype) {
		this.platformtype = platformtype;
	}
}
