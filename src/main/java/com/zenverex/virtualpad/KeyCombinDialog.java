/*
 * A dialog where the user picks which gamepad buttons each of four combination keys presses, and
 * whether each combination key is shown. onCreate inflates the layout, sets the button art for the
 * current platform, restores the four show/hide checkboxes from XReadPreferences and checks the
 * first radio button. That check fires the radio listener, which sets Keyid and loads that slot's
 * button list from GamepadConfig. The arrays kc_imagev and kc_image_enable are parallel: index i
 * pairs a button image, tagged with its KeyEvent code, with whether that code belongs to the
 * current slot. Tapping an image flips its flag and re-tints it, and the click handler then writes
 * all eight flags back to GamepadConfig for Keyid.
 */
package com.zenverex.virtualpad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.zenverex.virtualpad.util.XReadPreferences;
import com.zenverex.virtualpad.util.XUtil;

import java.util.List;

public class KeyCombinDialog extends Dialog {
	SoftwareInputView inputView;
	Activity parent;
	XReadPreferences xrp;
	/**
	 * One checkbox per combination slot; index 0 to 3 stands for key ids 22 to 25 and sets whether
	 * that key is shown.
	 */
	CheckBox [] kc_checkbox = {null,null,null,null};
	Button []edit_kc = {null,null,null,null};
	myOnCheckedChangeListener mycheckchangeListener = new myOnCheckedChangeListener();
	myOnClickListener myclicklistener = new myOnClickListener();
	/**
	 * Eight button images, kept in the same order as kc_image_enable and as the cases of
	 * mykeyOnClickListener.
	 */
	ImageView [] kc_imagev = {null,null,null,null,null,null,null,null};
	View editcombin;
	Button cb_confirm,cb_cancle;
	/**
	 * True when the image at the same index is part of the combination for Keyid; setColorFilter
	 * reads it to choose the tint.
	 */
	boolean [] kc_image_enable = {false,false,false,false,false,false,false,false};
	/**
	 * Despite its name, this field holds a mykeyOnClickListener, and that instance is the listener
	 * attached to the images and to the confirm and cancel buttons.
	 */
	mykeyOnClickListener myOnClickListener = new mykeyOnClickListener();
	/**
	 * Key id of the slot being edited, 22 to 25 once the radio group has fired; until then it
	 * keeps the int default of 0.
	 */
	int Keyid;
	
	public KeyCombinDialog(Activity context, SoftwareInputView inputView) {
		super(context);
		parent = context;
		this.inputView = inputView;
	}

    /**
     * 设置ImageView显示图片
     */
	private void setKeyImage(){
		// Each platform array holds six drawables for the eight image ids, so images 0 to 5 get
		// art and L2 and R2 become invisible. On a platform matching none of the three branches,
		// the layout's own images stay. This must run after setContentView, because it looks the
		// views up by id.
		String  platform = XUtil.getPlatform();
		int [] btnIds = new int[]{
				R.id.kc_a,
				R.id.kc_b,
				R.id.kc_x,
				R.id.kc_y,
				R.id.kc_l1,
				R.id.kc_r1,
				R.id.kc_l2,
				R.id.kc_r2
		};
		
		int[] mameRes = {
				R.drawable.mame_a,
				R.drawable.mame_b,
				R.drawable.mame_x,
				R.drawable.mame_y,
				R.drawable.mame_l1,
				R.drawable.mame_r1
		};
		
		/**
		 * FBA 界面
		 */
		int[] fbaRes = {
				R.drawable.fba_a,
				R.drawable.fba_b,
				R.drawable.fba_x,
				R.drawable.fba_y,
				R.drawable.fba_l1,
				R.drawable.fba_r1
		};
		/**
		 * PS界面
		 */
		int[] psRes = {
				R.drawable.ps_a,
				R.drawable.ps_b,
				R.drawable.ps_x,
				R.drawable.ps_y,
				R.drawable.ps_l1,
				R.drawable.ps_r1
		};
		
		if(platform.equals(XUtil.MAME_S)){
			ImageView imv;
			int btnNumber = mameRes.length;
			for(int i=0; i < btnIds.length; i++){
				imv = (ImageView)findViewById(btnIds[i]);
				if(i<btnNumber){
					imv.setImageResource(mameRes[i]);
				}else{
					imv.setVisibility(View.INVISIBLE);
				}		
			}
		}else if(platform.equals(XUtil.FBA_S)){
			ImageView imv;
			int btnNumber = fbaRes.length;
			for(int i=0; i<btnIds.length; i++){
				imv = (ImageView)findViewById(btnIds[i]);
				if(i<btnNumber){
					imv.setImageResource(fbaRes[i]);
				}else{
					imv.setVisibility(View.INVISIBLE);
				}
			}
		}else if(platform.equals(XUtil.PS_S)){
			ImageView imv;
			int btnNumber = psRes.length;
			for(int i=0; i<btnIds.length; i++){
				imv = (ImageView)findViewById(btnIds[i]);
				if(i<btnNumber){
					imv.setImageResource(psRes[i]);
				}else{
					imv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.keycombinlayput);
		this.setCancelable(true);
		setKeyImage();
		// The preferences are opened here, before the checkboxes read their saved state from them.
		xrp = new XReadPreferences(parent);
		kc_checkbox[0] = (CheckBox)findViewById(R.id.kc1_checked_tv);
		kc_checkbox[1] = (CheckBox)findViewById(R.id.kc2_checked_tv);
		kc_checkbox[2] = (CheckBox)findViewById(R.id.kc3_checked_tv);
		kc_checkbox[3] = (CheckBox)findViewById(R.id.kc4_checked_tv);
		// the four combination keys use the key ids 22 to 25
		kc_checkbox[0].setChecked(xrp.getKeybtnVisible(22, false));
		kc_checkbox[1].setChecked(xrp.getKeybtnVisible(23, false));
		kc_checkbox[2].setChecked(xrp.getKeybtnVisible(24, false));
		kc_checkbox[3].setChecked(xrp.getKeybtnVisible(25, false));
		// The listeners are attached after setChecked, so restoring the saved state neither writes
		// it back nor reloads inputView.
		kc_checkbox[0].setOnCheckedChangeListener(mycheckchangeListener);
		kc_checkbox[1].setOnCheckedChangeListener(mycheckchangeListener);
		kc_checkbox[2].setOnCheckedChangeListener(mycheckchangeListener);
		kc_checkbox[3].setOnCheckedChangeListener(mycheckchangeListener);
		editcombin = findViewById(R.id.editcombin);
		kc_imagev[0] = (ImageView)editcombin.findViewById(R.id.kc_a);//KeyEvent.KEYCODE_BUTTON_A
		kc_imagev[1] = (ImageView)editcombin.findViewById(R.id.kc_b);//KeyEvent.KEYCODE_BUTTON_B
		kc_imagev[2] = (ImageView)editcombin.findViewById(R.id.kc_x);//KeyEvent.KEYCODE_BUTTON_X
		kc_imagev[3] = (ImageView)editcombin.findViewById(R.id.kc_y);//KeyEvent.KEYCODE_BUTTON_Y
		kc_imagev[4] = (ImageView)editcombin.findViewById(R.id.kc_l1);//KeyEvent.KEYCODE_BUTTON_L1
		kc_imagev[5] = (ImageView)editcombin.findViewById(R.id.kc_r1);//KeyEvent.KEYCODE_BUTTON_R1
		kc_imagev[6] = (ImageView)editcombin.findViewById(R.id.kc_l2);//KeyEvent.KEYCODE_BUTTON_L2
		kc_imagev[7] = (ImageView)editcombin.findViewById(R.id.kc_r2);//KeyEvent.KEYCODE_BUTTON_R2
		
		cb_confirm = (Button)editcombin.findViewById(R.id.cb_confirm);
		cb_cancle = (Button)editcombin.findViewById(R.id.cb_cancle);
		
		kc_imagev[0].setTag(KeyEvent.KEYCODE_BUTTON_A);//KeyEvent.KEYCODE_BUTTON_A
		kc_imagev[1].setTag(KeyEvent.KEYCODE_BUTTON_B);//KeyEvent.KEYCODE_BUTTON_B
		kc_imagev[2].setTag(KeyEvent.KEYCODE_BUTTON_X);//KeyEvent.KEYCODE_BUTTON_X
		kc_imagev[3].setTag(KeyEvent.KEYCODE_BUTTON_Y);//KeyEvent.KEYCODE_BUTTON_Y
		kc_imagev[4].setTag(KeyEvent.KEYCODE_BUTTON_L1);//KeyEvent.KEYCODE_BUTTON_L1
		kc_imagev[5].setTag(KeyEvent.KEYCODE_BUTTON_R1);//KeyEvent.KEYCODE_BUTTON_R1
		kc_imagev[6].setTag(KeyEvent.KEYCODE_BUTTON_L2);//KeyEvent.KEYCODE_BUTTON_L2
		kc_imagev[7].setTag(KeyEvent.KEYCODE_BUTTON_R2);//KeyEvent.KEYCODE_BUTTON_R2
		
		cb_confirm.setOnClickListener(myOnClickListener);
		cb_cancle.setOnClickListener(myOnClickListener);
		
		RadioGroup radioGroup = (RadioGroup)this.findViewById(R.id.radioGroup1);
		// Maps the checked radio button to a slot id and reloads the images; an id outside the
		// four cases leaves Keyid unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int viewId = checkedId;
				switch (viewId) {
				case R.id.edit_kc1:
					Keyid = 22;
					break;
				case R.id.edit_kc2:
					Keyid = 23;
					break;
				case R.id.edit_kc3:
					Keyid = 24;
					break;
				case R.id.edit_kc4:
					Keyid = 25;
					break;
				}
				loadCurrentCombinKey();
			}
		});
		
		// Checking the first radio button fires the listener above, which sets Keyid to 22 and
		// loads its combination. This call must come after the images are tagged, because loading
		// reads the tags.
		radioGroup.check(R.id.edit_kc1);
		
		editcombin.setVisibility(View.VISIBLE);
	}
	
	/**
	 * An image is enabled when its tagged key code is in the slot's list. For example, a list
	 * holding KEYCODE_BUTTON_A and KEYCODE_BUTTON_R1 enables index 0 and 5 and dims the other six.
	 * The click listener is also set here, so the images respond only after the first load.
	 */
	private void loadCurrentCombinKey(){
		List<Integer> keylist = GamepadConfig.loadKeyCombinMap(Keyid);
		for(int i=0; i<kc_imagev.length; i++){
			kc_image_enable[i] = keylist.contains((Integer)kc_imagev[i].getTag());
			setColorFilter(i);
			kc_imagev[i].setOnClickListener(myOnClickListener);
		}
	}
	
	/**
	 * Walks all eight images: each tagged code is added to the Keyid combination when its flag is
	 * set and removed when it is not.
	 */
	private void saveCurrentCombinKey(){
		for(int i=0; i<kc_imagev.length; i++){
			if(kc_image_enable[i]){
				GamepadConfig.addKeyCombinMap(Keyid, (Integer)kc_imagev[i].getTag());
			}else{
				GamepadConfig.removeKeyCombinMap(Keyid, (Integer)kc_imagev[i].getTag());
			}
		}
	}
	
	/**
	 * Disabled images are darkened by subtracting 80 from red, green and blue while keeping alpha.
	 * For example, a pixel of 200,200,200 becomes 120,120,120, and channel values below 80 clamp
	 * to 0. Enabled images get the identity matrix, which clears any earlier dimming.
	 */
	public void setColorFilter(int id){
		if(!kc_image_enable[id]){
			ColorMatrix matrix = new ColorMatrix();  
			matrix.set(new float[]{  
			        1, 0, 0, 0, -80,  
			        0, 1, 0, 0, -80,  
			        0, 0, 1, 0, -80,  
			        0, 0, 0, 1, 0});  
			kc_imagev[id].setColorFilter(new ColorMatrixColorFilter(matrix)); 
		}else{
			ColorMatrix matrix = new ColorMatrix();  
			matrix.set(new float[]{  
			        1, 0, 0, 0, 0,  
			        0, 1, 0, 0, 0,  
			        0, 0, 1, 0, 0,  
			        0, 0, 0, 1, 0});  
			kc_imagev[id].setColorFilter(new ColorMatrixColorFilter(matrix)); 
		}
	}
	/**
	 * Selects a slot from the clicked view's id, shows the edit panel if it is gone, and reloads
	 * the flags and tints as loadCurrentCombinKey does. Any other id keeps the current Keyid.
	 */
	public class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.edit_kc1:
				Keyid = 22;
				break;
			case R.id.edit_kc2:
				Keyid = 23;
				break;
			case R.id.edit_kc3:
				Keyid = 24;
				break;
			case R.id.edit_kc4:
				Keyid = 25;
				break;
			default:
				break;
			}
			if(editcombin.getVisibility() == View.GONE){
				editcombin.setVisibility(View.VISIBLE);
			}
			List<Integer> keylist = GamepadConfig.loadKeyCombinMap(Keyid);
			for(int i=0; i<kc_imagev.length; i++){
				kc_image_enable[i] = keylist.contains((Integer)kc_imagev[i].getTag());
				setColorFilter(i);
				kc_imagev[i].setOnClickListener(myOnClickListener);
			}

		}
		
	}

	public class myOnCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setChecked(isChecked);
			// Each checkbox id maps to one of key ids 22 to 25, whose visibility is stored.
			// inputView.load() then runs for every checkbox change, whether or not the id matched.
			int viewId = buttonView.getId();
			switch (viewId) {
			case R.id.kc1_checked_tv:
				xrp.setKeybtnVisible(22, isChecked);
				break;
			case R.id.kc2_checked_tv:
				xrp.setKeybtnVisible(23, isChecked);
				break;
			case R.id.kc3_checked_tv:
				xrp.setKeybtnVisible(24, isChecked);
				break;
			case R.id.kc4_checked_tv:
				xrp.setKeybtnVisible(25, isChecked);
				break;
			default:
				break;
			}
			inputView.load();
		}
		
	}
	
	public class mykeyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An image click flips one flag and re-tints only that image; confirm writes all eight
			// flags, and cancel dismisses the dialog.
			int viewId = v.getId();
			switch (viewId) {
			case R.id.kc_a://KeyEvent.KEYCODE_BUTTON_A
				kc_image_enable[0] = !kc_image_enable[0];
				setColorFilter(0);
				break;
			case R.id.kc_b://KeyEvent.KEYCODE_BUTTON_B
				kc_image_enable[1] = !kc_image_enable[1];
				setColorFilter(1);
				break;
			case R.id.kc_x://KeyEvent.KEYCODE_BUTTON_X
				kc_image_enable[2] = !kc_image_enable[2];
				setColorFilter(2);
				break;
			case R.id.kc_y://KeyEvent.KEYCODE_BUTTON_Y
				kc_image_enable[3] = !kc_image_enable[3];
				setColorFilter(3);
				break;
			case R.id.kc_l1://KeyEvent.KEYCODE_BUTTON_L1
				kc_image_enable[4] = !kc_image_enable[4];
				setColorFilter(4);
				break;
			case R.id.kc_r1://KeyEvent.KEYCODE_BUTTON_R1
				kc_image_enable[5] = !kc_image_enable[5];
				setColorFilter(5);
				break;
			case R.id.kc_l2://KeyEvent.KEYCODE_BUTTON_L2
				kc_image_enable[6] = !kc_image_enable[6];
				setColorFilter(6);
				break;
			case R.id.kc_r2://KeyEvent.KEYCODE_BUTTON_R2
				kc_image_enable[7] = !kc_image_enable[7];
				setColorFilter(7);
				break;
			case R.id.cb_confirm:
				for(int i=0; i<kc_imagev.length; i++){
					if(kc_image_enable[i]){
						GamepadConfig.addKeyCombinMap(Keyid, (Integer)kc_imagev[i].getTag());
					}else{
						GamepadConfig.removeKeyCombinMap(Keyid, (Integer)kc_imagev[i].getTag());
					}
				}
				break;
			case R.id.cb_cancle:
				KeyCombinDialog.this.dismiss();
				break;
			}
			// Runs after every case, including cancel and unmatched ids, so each toggle is stored
			// for Keyid as soon as it is made.
			saveCurrentCombinKey();
		}
		
	}
}
