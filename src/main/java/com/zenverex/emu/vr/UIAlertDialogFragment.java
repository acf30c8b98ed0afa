/*
 * Base for list dialogs that share one static Context and track a clamped selection index, writing
 * every change to the "current_glass_index" preference. mContext has to be set, as
 * UISelectGlass.init does, before saveGlassIndex or getGlassIndex runs.
 */
package com.zenverex.emu.vr;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ListView;

//对话框基类
public abstract class UIAlertDialogFragment extends DialogFragment {
	
	public static Context mContext = null;
	protected int currentSelectedIndex=-1;
	//设置选择序号
	protected void setSelection(int index){
		AlertDialog dlg = (AlertDialog) getDialog();
		ListView listView = dlg.getListView();
		
		// This only acts when index differs from the stored one; with 3 items, index 5 saves 2,
		// and with an empty list the saved value becomes -1.
		if (currentSelectedIndex != index) {
			currentSelectedIndex=index;
			//总序列号大于最大项序列号
			if(currentSelectedIndex > listView.getCount()-1) {			
				// Out-of-range indices are clamped to 0..count-1 before being saved.
				currentSelectedIndex = listView.getCount()-1; //最大序列号
			} else if (currentSelectedIndex < 0) { //总序列号小于0
				currentSelectedIndex = 0;								
			}
			listView.setSelection(currentSelectedIndex);
			//保存选择序号
			saveGlassIndex(currentSelectedIndex);
		}
		
	}
	
	protected static void saveGlassIndex(int glassIndex) {
		Log.d("UIAlertDialogFragment", "setGlassIndex:"+glassIndex);
		SharedPreferences sp = mContext.getSharedPreferences("glass_index", Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor edit	=sp.edit();
		edit.putInt("current_glass_index", glassIndex);
		edit.commit();
	}
	
	protected static int getGlassIndex() {
		SharedPreferences sp = mContext.getSharedPreferences("glass_index", Context.MODE_MULTI_PROCESS); 
		Log.d("UIAlertDialogFragment", "getGlassIndex:"+sp.getInt("current_glass_index",4));

		return sp.getInt("current_glass_index", 4);
	}
}
