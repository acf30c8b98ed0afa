/*
 * Lets the player choose what each of the six on-screen keys A to F sends, as a single button or a
 * combination of buttons. It also sets per-key turbo and display flags and a turbo speed. onCreate
 * copies the current GameConfig values into the spinners, checkboxes and seek bar. Spinner changes
 * go only into the akeyVal to fkeyVal fields through onItemSelected. Nothing reaches AppConfig or
 * GameConfig until a save button runs. Save-all persists through AppConfig, save-game writes a
 * per-ROM .ini through GameConfig, and both then broadcast MSG_CMD_VIRTUAL_KEY_CONFIG and close
 * the screen.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

public class GameSettingCombiKey extends Activity implements AdapterView.OnItemSelectedListener {

	Spinner spinAkey;
	Spinner spinBkey;
	Spinner spinCkey;
	Spinner spinDkey;
	Spinner spinEkey;
	Spinner spinFkey;
	/**
	 * These hold the pending bit masks for keys A to F. They start as the GameConfig values, are
	 * replaced by onItemSelected, and are copied back only by the two save buttons, so leaving the
	 * screen any other way discards them.
	 */
	int akeyVal;
	int bkeyVal;
	int ckeyVal;
	int dkeyVal;
	int ekeyVal;
	int fkeyVal;
	CheckBox cbAkeyAuto;
	CheckBox cbBkeyAuto;
	CheckBox cbCkeyAuto;
	CheckBox cbDkeyAuto;
	CheckBox cbEkeyAuto;
	CheckBox cbFkeyAuto;
	CheckBox cbAkeyShow;
	CheckBox cbBkeyShow;
	CheckBox cbCkeyShow;
	CheckBox cbDkeyShow;
	CheckBox cbEkeyShow;
	CheckBox cbFkeyShow;
	/**
	 * This is a snapshot of the six display flags taken when the screen opens, so the clear button
	 * can put the display checkboxes back to how they were instead of resetting them.
	 */
	boolean[] bakShow;
	SeekBar sbTurboSpeed;
	Button btnConfigGame;
	Button btnConfigAll;
	Button btnConfigClear;

	
	/**
	 * Each entry is a button bit mask and is index-aligned with combiKeys. The labels show that A
	 * to F are bits 6 to 11, so "A+B" at index 6 is (1<<6)+(1<<7) = 64+128 = 192. A spinner
	 * position is used directly as an index here, so both arrays must keep the same length and
	 * order.
	 */
	static final int[] combiKeyValues = {
		(0x01<<10),
		(0x01<<11),
		(0x01<<6),
		(0x01<<7),
		(0x01<<8),
		(0x01<<9),
		(0x01<<6) + (0x01<<7),
		(0x01<<6) + (0x01<<8),
		(0x01<<6) + (0x01<<9),
		(0x01<<7) + (0x01<<8),
		(0x01<<7) + (0x01<<9),
		(0x01<<7) + (0x01<<10),
		(0x01<<8) + (0x01<<9),
		(0x01<<8) + (0x01<<11),
		(0x01<<6) + (0x01<<7) + (0x01<<8),
		(0x01<<6) + (0x01<<8) + (0x01<<9),
		(0x01<<7) + (0x01<<8) + (0x01<<9),
		(0x01<<9) + (0x01<<10)+ (0x01<<11),
		(0x01<<6) + (0x01<<7) + (0x01<<8) + (0x01<<9),
	};
	
	/**
	 * These are the spinner labels, so position i in any spinner means combiKeyValues[i].
	 */
	static final String[] combiKeys = {
		"E",
		"F",
		"A",
		"B",
		"C",
		"D",
		"A+B",
		"A+C",
		"A+D",
		"B+C",
		"B+D",
		"B+E",
		"C+D",
		"C+F",
		"A+B+C",
		"A+C+D",
		"B+C+D",
		"D+E+F",
		"A+B+C+D",
	};
	
	/**
	 * This is a linear search for the spinner position of a stored mask. A mask that is in no
	 * entry, such as one read from an older config, falls back to index 0, which is "E".
	 */
	int getKeyIndex(int keyVal)
	{
		for(int i = 0; i < combiKeyValues.length; i++)
		{
			if(keyVal == combiKeyValues[i])
				return i;
		}
		
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_setting_combikey);

		akeyVal = GameConfig.akey;
		bkeyVal = GameConfig.bkey;
		ckeyVal = GameConfig.ckey;
		dkeyVal = GameConfig.dkey;
		ekeyVal = GameConfig.ekey;
		fkeyVal = GameConfig.fkey;

		// All six spinners share this single adapter, so they all offer the same list in the same
		// order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, combiKeys);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinAkey = (Spinner) findViewById(R.id.spinAkey);
		spinAkey.setAdapter(adapter);
		spinAkey.setSelection(getKeyIndex(akeyVal));
		spinAkey.setOnItemSelectedListener(this);

		spinBkey = (Spinner) findViewById(R.id.spinBkey);
		spinBkey.setAdapter(adapter);
		spinBkey.setSelection(getKeyIndex(bkeyVal));
		spinBkey.setOnItemSelectedListener(this);

		spinCkey = (Spinner) findViewById(R.id.spinCkey);
		spinCkey.setAdapter(adapter);
		spinCkey.setSelection(getKeyIndex(ckeyVal));
		spinCkey.setOnItemSelectedListener(this);

		spinDkey = (Spinner) findViewById(R.id.spinDkey);
		spinDkey.setAdapter(adapter);
		spinDkey.setSelection(getKeyIndex(dkeyVal));
		spinDkey.setOnItemSelectedListener(this);

		spinEkey = (Spinner) findViewById(R.id.spinEkey);
		spinEkey.setAdapter(adapter);
		spinEkey.setSelection(getKeyIndex(ekeyVal));
		spinEkey.setOnItemSelectedListener(this);
		
		spinFkey = (Spinner) findViewById(R.id.spinFkey);
		spinFkey.setAdapter(adapter);
		spinFkey.setSelection(getKeyIndex(fkeyVal));
		spinFkey.setOnItemSelectedListener(this);

		cbEkeyAuto = (CheckBox)findViewById(R.id.cbEkeyTurbo);
		cbEkeyAuto.setChecked(GameConfig.ekeyTurbo);
		
		cbFkeyAuto = (CheckBox)findViewById(R.id.cbFkeyTurbo);
		cbFkeyAuto.setChecked(GameConfig.fkeyTurbo);
		
		cbAkeyAuto = (CheckBox)findViewById(R.id.cbAkeyTurbo);
		cbAkeyAuto.setChecked(GameConfig.akeyTurbo);

		cbBkeyAuto = (CheckBox)findViewById(R.id.cbBkeyTurbo);
		cbBkeyAuto.setChecked(GameConfig.bkeyTurbo);
		
		cbCkeyAuto = (CheckBox)findViewById(R.id.cbCkeyTurbo);
		cbCkeyAuto.setChecked(GameConfig.ckeyTurbo);

		cbDkeyAuto = (CheckBox)findViewById(R.id.cbDkeyTurbo);
		cbDkeyAuto.setChecked(GameConfig.dkeyTurbo);


		cbAkeyShow = (CheckBox)findViewById(R.id.cbAkeyDisplay);
		cbAkeyShow.setChecked(GameConfig.akeyShow);
		
		cbBkeyShow = (CheckBox)findViewById(R.id.cbBkeyDisplay);
		cbBkeyShow.setChecked(GameConfig.bkeyShow);
		
		cbCkeyShow = (CheckBox)findViewById(R.id.cbCkeyDisplay);
		cbCkeyShow.setChecked(GameConfig.ckeyShow);

		cbDkeyShow = (CheckBox)findViewById(R.id.cbDkeyDisplay);
		cbDkeyShow.setChecked(GameConfig.dkeyShow);
		
		cbEkeyShow = (CheckBox)findViewById(R.id.cbEkeyDisplay);
		cbEkeyShow.setChecked(GameConfig.ekeyShow);

		cbFkeyShow = (CheckBox)findViewById(R.id.cbFkeyDisplay);
		cbFkeyShow.setChecked(GameConfig.fkeyShow);

		bakShow = new boolean[6];
		bakShow[0] = GameConfig.akeyShow;
		bakShow[1] = GameConfig.bkeyShow;
		bakShow[2] = GameConfig.ckeyShow;
		bakShow[3] = GameConfig.dkeyShow;
		bakShow[4] = GameConfig.ekeyShow;
		bakShow[5] = GameConfig.fkeyShow;
		
		sbTurboSpeed = (SeekBar) findViewById(R.id.seekBar);
		// Turbo speed is limited to 0 to 16; the clear button resets it to 8.
		sbTurboSpeed.setMax(16);
		sbTurboSpeed.setProgress(GameConfig.turboSpeed);
		
		btnConfigClear = (Button)findViewById(R.id.btnCombiKeyClear);
		// Resets the spinners so each key sends only its own button: indices 2 to 5 are A to D and
		// indices 0 and 1 are E and F. Turbo is turned off for all keys, display flags go back to
		// the bakShow snapshot, and turbo speed goes to 8. Only the widgets change here, because
		// the spinner updates reach akeyVal and the others through onItemSelected and nothing is
		// persisted until a save button is pressed.
		btnConfigClear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				spinAkey.setSelection(2);
				spinBkey.setSelection(3);
				spinCkey.setSelection(4);
				spinDkey.setSelection(5);
				spinEkey.setSelection(0);
				spinFkey.setSelection(1);
				cbEkeyAuto.setChecked(false);
				cbFkeyAuto.setChecked(false);
				cbAkeyAuto.setChecked(false);
				cbBkeyAuto.setChecked(false);
				cbCkeyAuto.setChecked(false);
				cbDkeyAuto.setChecked(false);
				cbAkeyShow.setChecked(bakShow[0]);
				cbBkeyShow.setChecked(bakShow[1]);
				cbCkeyShow.setChecked(bakShow[2]);
				cbDkeyShow.setChecked(bakShow[3]);
				cbEkeyShow.setChecked(bakShow[4]);
				cbFkeyShow.setChecked(bakShow[5]);
				sbTurboSpeed.setProgress(8);
			}
		});

		btnConfigAll = (Button)findViewById(R.id.btnCombiKeySaveAll);
		// Writes the six masks into keyMapValue slots 6 to 11 and persists them through AppConfig
		// with the turbo and display flags and the turbo speed. It then mirrors everything into
		// GameConfig so the running game picks it up.
		btnConfigAll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AppConfig.keyMapValue[6] = akeyVal;
				AppConfig.keyMapValue[7] = bkeyVal;
				AppConfig.keyMapValue[8] = ckeyVal;
				AppConfig.keyMapValue[9] = dkeyVal;
				AppConfig.keyMapValue[10] = ekeyVal;
				AppConfig.keyMapValue[11] = fkeyVal;
				
				int[] keyValues = {akeyVal, bkeyVal, ckeyVal, dkeyVal, ekeyVal, fkeyVal};
				boolean[] bAutos = {cbAkeyAuto.isChecked(), cbBkeyAuto.isChecked(), cbCkeyAuto.isChecked(), cbDkeyAuto.isChecked(), cbEkeyAuto.isChecked(), cbFkeyAuto.isChecked()};
				boolean[] bShows = {cbAkeyShow.isChecked(), cbBkeyShow.isChecked(), cbCkeyShow.isChecked(), cbDkeyShow.isChecked(), cbEkeyShow.isChecked(),cbFkeyShow.isChecked()};

				AppConfig.saveKeyMapConfig(GameSettingCombiKey.this, keyValues, bAutos, bShows);
				AppConfig.saveTurboSpeed(GameSettingCombiKey.this, sbTurboSpeed.getProgress());
				
				GameConfig.akey = akeyVal;
				GameConfig.bkey = bkeyVal;
				GameConfig.ckey = ckeyVal;
				GameConfig.dkey = dkeyVal;
				GameConfig.ekey = ekeyVal;
				GameConfig.fkey = fkeyVal;
				GameConfig.ekeyTurbo = cbEkeyAuto.isChecked();
				GameConfig.fkeyTurbo = cbFkeyAuto.isChecked();
				GameConfig.akeyTurbo = cbAkeyAuto.isChecked();
				GameConfig.bkeyTurbo = cbBkeyAuto.isChecked();
				GameConfig.ckeyTurbo = cbCkeyAuto.isChecked();
				GameConfig.dkeyTurbo = cbDkeyAuto.isChecked();
				GameConfig.ekeyShow = cbEkeyShow.isChecked();
				GameConfig.fkeyShow = cbFkeyShow.isChecked();
				GameConfig.akeyShow = cbAkeyShow.isChecked();
				GameConfig.bkeyShow = cbBkeyShow.isChecked();
				GameConfig.ckeyShow = cbCkeyShow.isChecked();
				GameConfig.dkeyShow = cbDkeyShow.isChecked();
				GameConfig.turboSpeed= sbTurboSpeed.getProgress();

				// Sent with GameMenuAct's action so the same receiver that handles menu commands
				// learns the virtual keys changed.
				Intent intent = new Intent();
				intent.setAction(GameMenuAct.INTENT_ACTION);
				intent.putExtra(GameMenuAct.MSG_NAME, GameMenuAct.MSG_CMD_VIRTUAL_KEY_CONFIG);
				sendBroadcast(intent);
				
				finish();
			}
		});


		// Updates the same keyMapValue slots and GameConfig fields as save-all, but persists only
		// to this ROM's own config file instead of calling AppConfig's save methods.
		btnConfigGame = (Button)findViewById(R.id.btnCombiKeySaveGame);
		btnConfigGame.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AppConfig.keyMapValue[6] = akeyVal;
				AppConfig.keyMapValue[7] = bkeyVal;
				AppConfig.keyMapValue[8] = ckeyVal;
				AppConfig.keyMapValue[9] = dkeyVal;
				AppConfig.keyMapValue[10] = ekeyVal;
				AppConfig.keyMapValue[11] = fkeyVal;
				
				GameConfig.akey = akeyVal;
				GameConfig.bkey = bkeyVal;
				GameConfig.ckey = ckeyVal;
				GameConfig.dkey = dkeyVal;
				GameConfig.ekey = ekeyVal;
				GameConfig.fkey = fkeyVal;
				GameConfig.akeyTurbo = cbAkeyAuto.isChecked();
				GameConfig.bkeyTurbo = cbBkeyAuto.isChecked();
				GameConfig.ckeyTurbo = cbCkeyAuto.isChecked();
				GameConfig.dkeyTurbo = cbDkeyAuto.isChecked();
				GameConfig.ekeyTurbo = cbEkeyAuto.isChecked();
				GameConfig.fkeyTurbo = cbFkeyAuto.isChecked();
				GameConfig.ekeyShow = cbEkeyShow.isChecked();
				GameConfig.fkeyShow = cbFkeyShow.isChecked();
				GameConfig.akeyShow = cbAkeyShow.isChecked();
				GameConfig.bkeyShow = cbBkeyShow.isChecked();
				GameConfig.ckeyShow = cbCkeyShow.isChecked();
				GameConfig.dkeyShow = cbDkeyShow.isChecked();
				GameConfig.turboSpeed= sbTurboSpeed.getProgress();
				
		    	// The per-game file is CONFIG_PATH plus the last ROM's name from getNameNoExt plus
		    	// ".ini", so games with different ROM paths get separate key settings.
		    	String strFileName = AppConfig.CONFIG_PATH + AppConfig.getNameNoExt(AppConfig.lastRomPath) + ".ini";
		    	GameConfig.saveGameConfig(GameSettingCombiKey.this, strFileName, 1);
		    	
				Intent intent = new Intent();
				intent.setAction(GameMenuAct.INTENT_ACTION);
				intent.putExtra(GameMenuAct.MSG_NAME, GameMenuAct.MSG_CMD_VIRTUAL_KEY_CONFIG);
				sendBroadcast(intent);
				
				finish();				
			}
		});
		

		getWindowManager();
		
		Window win = this.getWindow();
		win.setGravity(Gravity.CENTER);
	}
	
	
	/**
	 * This is the same slop-tolerant bounds test as in GameMenuAct; onTouchEvent uses it to close
	 * this screen on a touch-down outside the window.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
	    final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	    final View decorView = context.getWindow().getDecorView();
	    return (x < -slop) || (y < -slop)
	        || (x > (decorView.getWidth()+slop))
	        || (y > (decorView.getHeight()+slop));
	}

	@Override  
    public boolean onTouchEvent(MotionEvent event){  
        if (event.getAction() == MotionEvent.ACTION_DOWN  
                && isOutOfBounds(this, event)) {  
    		finish();
        }  
        return super.onTouchEvent(event);  
    }  
	

	/**
	 * The four spinner checks are made by identity, and only the matching key's pending mask
	 * changes. pos indexes combiKeyValues directly because the adapter was built from the
	 * index-aligned combiKeys array.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		
		if(parent == spinAkey)
		{
			akeyVal = combiKeyValues[pos];
		}
		else if(parent == spinBkey)
		{
			bkeyVal = combiKeyValues[pos];
		}
		else if(parent == spinCkey)
		{
			ckeyVal = combiKeyValues[pos];
		}
		else if(parent == spinDkey)
		{
			dkeyVal = combiKeyValues[pos];
		}
		else if(parent == spinEkey)
		{
			ekeyVal = combiKeyValues[pos];
		}
		else if(parent == spinFkey)
		{
			fkeyVal = combiKeyValues[pos];
		}
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
