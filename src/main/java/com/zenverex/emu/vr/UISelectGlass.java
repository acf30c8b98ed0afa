/*
 * Lists the glasses reported by MojingSDK in a single-choice dialog and hands the key of the
 * chosen one to the hosting activity through UISelectGlassListener. init must run first: it stores
 * the shared Context, starts the SDK, and fills two parallel static arrays of labels and keys.
 * onCreateDialog, changeGlassMode and getCurrentGlass all index those arrays by the same position.
 * The cursor (currentSelectedIndex) moves with focus and D-pad keys, while the applied choice
 * (currentGlassIndex) changes only on a click or the enter key. The applied choice stays in a
 * static field, so later dialogs open with it checked.
 */
package com.zenverex.emu.vr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingSDKReport;
import com.zenverex.emu.emuutils.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//对话框
public class UISelectGlass extends UIAlertDialogFragment implements UIJoystickHandler{
	//回调函数接口

	//选择眼镜对话框接口
	public interface UISelectGlassListener {
		void onChangeGlass(DialogFragment dialog, String profile);
	}
	//主窗口监听器
	UISelectGlassListener mListener ; 	
	
	public static final String[] GLASS_NAME = {
		"暴风魔镜2", 
		"暴风魔镜3", 
		"暴风魔镜3 Plus B", 
		"暴风魔镜3 Plus A",
		"暴风魔镜4", 
		"暴风观影镜", 
		"暴风魔镜小D",
		"暴风魔镜5", 
		"暴风魔镜RIO", 
		"Vr box", 
		"360奇酷魔镜", 
		"Moke魔镜", 
		"UCVR眼镜", 
		"乐帆魔镜 lefant", 
		"千幻魔镜 vrshinecon"
	};
	private static String[] glassNameStringArray ;
	private static String[] glassKeyStringArray ;
	
	public static void init(Context context, String strLanguageCodeByISO963) {
		mContext = context;
		MojingSDK.Init(mContext);
		MojingSDK.SetEngineVersion("Android");
		// The lists are built once; if a failure throws before both arrays are assigned they stay
		// null, so a later init call tries again.
		if((glassNameStringArray==null)&&(glassKeyStringArray == null)){
			
			ArrayList<String> glassNameList = new ArrayList<String>();
			ArrayList<String> glassKeyList = new ArrayList<String>();
	        try
	        {
	        	// Walks three levels, the manufacturers, their products and then each product's
	        	// glasses, with one SDK query per level and the language code passed to each.
	        	JSONObject jo = new JSONObject(MojingSDK.GetManufacturerList(strLanguageCodeByISO963)); 
	            // 制造商列表
	            JSONArray ja_ManufacturerList = jo.getJSONArray("ManufacturerList"); 
	            for (int i = 0; i < ja_ManufacturerList.length(); i++) {	            	
	            	JSONObject jo_manufacturer = ja_ManufacturerList.getJSONObject(i);
	            	// 产品列表
	            	JSONObject jo_ProductList = new JSONObject(MojingSDK.GetProductList(jo_manufacturer.getString("KEY"), strLanguageCodeByISO963));	            	
	            	JSONArray ja_ProductList = jo_ProductList.getJSONArray("ProductList");
		            for (int j = 0; j < ja_ProductList.length(); j++) {
		            	JSONObject jo_product = ja_ProductList.getJSONObject(j);

		            	// 眼镜列表
		            	JSONObject jo_GlassList = new JSONObject(MojingSDK.GetGlassList(jo_product.getString("KEY"), strLanguageCodeByISO963));
		        	            	
		            	JSONArray ja_GlassList = jo_GlassList.getJSONArray("GlassList");

			            for (int k = 0; k < ja_GlassList.length(); k++) {
			            	JSONObject ja_glass = ja_GlassList.getJSONObject(k);
			            	// Labels join the Display values that exist, separated by spaces, so
			            	// "A", "B", "C" gives "A B C"; when the manufacturer has none, the
			            	// label starts with a space.
			            	String title_name = "";
			            	if (jo_manufacturer.has("Display")) {
			            		title_name += jo_manufacturer.getString("Display");
			            	}

			            	if (jo_product.has("Display")) {
			            		title_name += " " + jo_product.getString("Display");
			            	}

			            	if (ja_glass.has("Display")) {
			            		title_name += " " + ja_glass.getString("Display");
			            	}			            	
			            	
			            	glassNameList.add(title_name);
			            	// Every glass needs a KEY; a missing one throws and ends the whole
			            	// build.
			            	glassKeyList.add(ja_glass.getString("KEY"));
			            }		            	
		            }	            	
	            }
	            
				glassNameStringArray = glassNameList.toArray(new String[glassNameList.size()]);
				glassKeyStringArray = glassKeyList.toArray(new String[glassKeyList.size()]);			            
	            for (int i = 0; i < glassNameList.size(); i++) {
	            }
	        }
	        catch (Exception e)
	        {   
	            e.printStackTrace();
	        }
		}		
	}		
    	
	
	public static String[] getGlassKey(Context context) {
		// Returns [key, name] from the "glass_key" preferences, with fixed defaults when nothing
		// was stored.
		SharedPreferences sp = context.getSharedPreferences("glass_key", Context.MODE_MULTI_PROCESS); 
		String currentGlassKey = sp.getString("current_glass_key", "暴风魔镜 暴风魔镜5代 魔镜5");
		String currentGlassName = sp.getString("current_glass_name", "暴风魔镜5代");
		return new String[] {currentGlassKey, currentGlassName};
	}
	
	public static String getCurrentGlass(Context context) {
		// The trimmed first element is compared with each label; the key at the matching position
		// is returned, and with no match the first entry's key is used.
		String glassName = getGlassKey(context)[0].trim();
		
		Log.d("qtl", "glassName:"+glassName);
		Log.d("qtl", "glassNameStringArray.length:"+glassNameStringArray.length);
		int index=0;
		for(int i=0;i<glassNameStringArray.length;i++){
			Log.d("qtl", i+":"+glassNameStringArray[i]);
			if(glassNameStringArray[i].equals(glassName))
			{
				index=i;
				break;
			}			
		}
		Log.d("qtl", "index:"+index);
		String finalName=glassNameStringArray[index];
		String finalKey=glassKeyStringArray[index];
		Log.d("qtl", "finalName:"+finalName+", finalKey:"+finalKey);
		return finalKey;
	}
	
	/**
	 * Position checked the first time a dialog opens in this process.
	 */
	public static final int defaultGlassIndex = 7; // 初始眼镜序号-默认
	private static int currentGlassIndex = defaultGlassIndex;	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		//设置适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (getActivity(), R.layout.dialog_list_item, glassNameStringArray);

		// Focus moves only the cursor; a click both moves it and applies that glass through
		// changeGlassMode.
		builder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				setSelection(pos);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		}).setSingleChoiceItems(
				adapter, currentGlassIndex, new DialogInterface.OnClickListener() { //设定初始化选项
	               public void onClick(DialogInterface dialog, int which) { 
	            	   setSelection(which);
	            	   changeGlassMode(which);
	               }
	        });
		
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.getWindow().setGravity(Gravity.RIGHT);

		
		return dlg;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (UISelectGlassListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement UISelectGlassListener");
		}	
	}
	
	private void changeGlassMode(int index) {			
		// Records the applied index for the next dialog and passes the matching key, not the
		// label, to the listener.
		currentGlassIndex = index;//修改当前眼镜序号为选择的序号
		
		mListener.onChangeGlass(this, glassKeyStringArray[index]);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//统计ui转入后台
	    MojingSDKReport.onPageEnd("Select Glass");
	}

	@Override
	public void onResume() {
		super.onResume();
		//统计ui回到前台
	    MojingSDKReport.onPageStart("Select Glass");
	}

	@Override
	public void onDpadUp() {
		// Up and down move only the cursor; the glass changes on enter.
		setSelection(currentSelectedIndex-1);
		
	}

	@Override
	public void onDpadDown() {
		setSelection(currentSelectedIndex+1);
	}

	@Override
	public void onDpadLeft() {
		
	}

	@Override
	public void onDpadRight() {
		
	}

	@Override
	public void onDpadCenter() {
		
	}

	@Override
	public void onKeyBack() {
		dismiss();
		
	}

	@Override
	public void onKeyEnter() {
		// -1 means no item has been focused since the dialog opened, so there is nothing to apply.
		if (currentSelectedIndex < 0) {
			return;
		}
		changeGlassMode(currentSelectedIndex);
		
		AlertDialog dlg = (AlertDialog) getDialog();
		ListView listView = dlg.getListView();
		// A key press does not check the radio item by itself, so it is marked here to match the
		// applied glass.
		listView.setItemChecked(currentSelectedIndex, true);//设置选中项
	}

	@Override
	public void onKeyMenu() {
		dismiss();
		
	}

}
