/*
 * Shows a right-aligned menu dialog built from the ui_menu_array strings and passes the chosen
 * entry to the hosting activity, which onAttach requires to implement UIMainListener. Clicks and
 * joystick keys share one path: the cursor moves through setSelection, and a click or enter runs
 * doAction on currentSelectedIndex. doAction calls at most one listener method and then dismisses
 * the dialog. onResume and onPause bracket the visible time with MojingSDKReport page events.
 */
package com.zenverex.emu.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cyveto.mojing.MojingSDKReport;
import com.zenverex.emu.emuutils.R;

//对话框
public class UIMain extends UIAlertDialogFragment implements UIJoystickHandler  {

	//回调函数接口

	//主对话框接口
	public interface UIMainListener {
		void onSelectGlass(DialogFragment dialog);
		void onTogglePrintScreen(DialogFragment dialog);
		void onToggleScene(DialogFragment dialog);
	}
	//主窗口监听器
	UIMainListener mListener ; 
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Focus changes only move the cursor; only a click runs doAction.
		builder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Log.d("UIMain", "pos:"+pos);
				setSelection(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		}).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_layout,R.id.list_text,getResources().getStringArray(R.array.ui_menu_array)),
	           new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		               		Log.d("UIMain", "which:"+which);
		            	   	// setSelection runs first so that doAction reads the clicked position.
		            	   	setSelection(which);
		            	   	doAction();
		               }
		        });
		
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.getWindow().setGravity(Gravity.RIGHT);
		dlg.getListView().setMinimumWidth(60);
		return dlg;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (UIMainListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement UIMainListener");
		}	
	}
	
	private void doAction() {
		// Positions map to the scene, glass and screenshot actions in menu order; -1 or any other
		// value only dismisses.
		switch (currentSelectedIndex) {
		case 0:
        	Log.d("UIMain", "onToggleScene");
			mListener.onToggleScene(this);
			break;
		case 1:
        	Log.d("UIMain", "onSelectGlass");
			mListener.onSelectGlass(this);
			break;
		case 2:
        	Log.d("UIMain", "onTogglePrintScreen");
			mListener.onTogglePrintScreen(this);
			break;
		default:

			break;
		}	 
		dismiss();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//统计ui转入后台
	    MojingSDKReport.onPageEnd("UIMenu");
	    
	}

	@Override
	public void onResume() {
		super.onResume();
		//统计ui回到前台
	    MojingSDKReport.onPageStart("UIMenu");
	}

	//摇杆上
	@Override
	public void onDpadUp() {
		// Moving past either end is clamped by setSelection, so the cursor stays on the first or
		// last item.
		setSelection(currentSelectedIndex-1);
	}

	//摇杆下
	@Override
	public void onDpadDown() {
		setSelection(currentSelectedIndex+1);
		
	}

	//摇杆左
	@Override
	public void onDpadLeft() {
		
	}

	//摇杆右
	@Override
	public void onDpadRight() {
		
	}

	//摇杆中间
	@Override
	public void onDpadCenter() {
		
	}
	
	//返回键
	@Override
	public void onKeyBack() {
		dismiss();
		
	}

	//确定键
	@Override
	public void onKeyEnter() {
		// If nothing has been selected yet (-1), this only closes the menu.
		doAction();

	}

	//菜单键
	@Override
	public void onKeyMenu() {
		dismiss();
		
	}

}
