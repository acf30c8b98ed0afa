/*
 * Lets the user bind physical keys to the emulator's inputs for one player, whose index comes from
 * the "playerIndex" extra and defaults to 0. Each input is a radio button labelled with its name
 * from the key_map array and its current key. The user checks an input and then presses a key.
 * onKeyDown captures every key and passes it to handleKey, which, on the main looper, writes the
 * code into AppConfig.keyMap for the checked input and clears it from that player's other inputs.
 * OK runs the AppConfig save and update steps, while Cancel only closes the screen.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.zenverex.emu.utils.EmuKeyUtils;

public class KeyMapAct extends Activity {
	Button btnCancel;
	Button btnOK;
	/**
	 * Holds the input entries; only the first keyNumber slots are filled from the layout.
	 */
	RadioButton button[];

	/**
	 * Number of entries actually wired to the layout. It bounds every loop over button and over
	 * the player's row in AppConfig.keyMap.
	 */
	int keyNumber;
	int playerIndex; //玩家索引

	/**
	 * keycode和名称的对应关系
	 */
	private SparseArray<String> KEYCODE_SYMBOLIC_NAMES;

	/**
	 * 初始化对应关系集
	 */
	private void initKeycodeSymbolicNames() {
		// Keys are integer key codes and values are the names shown in the labels. getKeyDesc
		// falls back to "key" plus the number for any code not listed here.
		KEYCODE_SYMBOLIC_NAMES = new SparseArray<String>();
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_UNKNOWN, "UNKNOWN");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SOFT_LEFT, "SOFT_LEFT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SOFT_RIGHT, "SOFT_RIGHT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_HOME, "HOME");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BACK, "BACK");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_CALL, "CALL");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_ENDCALL, "ENDCALL");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_0, "0");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_1, "1");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_2, "2");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_3, "3");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_4, "4");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_5, "5");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_6, "6");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_7, "7");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_8, "8");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_9, "9");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_STAR, "STAR");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_POUND, "POUND");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DPAD_UP, "DPAD_UP");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DPAD_DOWN, "DPAD_DOWN");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DPAD_LEFT, "DPAD_LEFT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DPAD_RIGHT, "DPAD_RIGHT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DPAD_CENTER, "DPAD_CENTER");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_VOLUME_UP, "VOLUME_UP");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_VOLUME_DOWN, "VOLUME_DOWN");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_POWER, "POWER");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_CAMERA, "CAMERA");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_CLEAR, "CLEAR");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_A, "A");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_B, "B");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_C, "C");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_D, "D");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_E, "E");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_F, "F");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_G, "G");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_H, "H");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_I, "I");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_J, "J");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_K, "K");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_L, "L");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_M, "M");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_N, "N");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_O, "O");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_P, "P");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_Q, "Q");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_R, "R");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_S, "S");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_T, "T");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_U, "U");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_V, "V");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_W, "W");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_X, "X");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_Y, "Y");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_Z, "Z");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_COMMA, "COMMA");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_PERIOD, "PERIOD");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_ALT_LEFT, "ALT_LEFT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_ALT_RIGHT, "ALT_RIGHT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SHIFT_LEFT, "SHIFT_LEFT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SHIFT_RIGHT, "SHIFT_RIGHT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_TAB, "TAB");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SPACE, "SPACE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SYM, "SYM");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_EXPLORER, "EXPLORER");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_ENVELOPE, "ENVELOPE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_ENTER, "ENTER");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_DEL, "DEL");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_GRAVE, "GRAVE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MINUS, "MINUS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_EQUALS, "EQUALS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_LEFT_BRACKET, "LEFT_BRACKET");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_RIGHT_BRACKET, "RIGHT_BRACKET");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BACKSLASH, "BACKSLASH");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SEMICOLON, "SEMICOLON");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_APOSTROPHE, "APOSTROPHE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SLASH, "SLASH");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_AT, "AT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_NUM, "NUM");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_HEADSETHOOK, "HEADSETHOOK");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_FOCUS, "FOCUS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_PLUS, "PLUS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MENU, "MENU");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_NOTIFICATION, "NOTIFICATION");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SEARCH, "SEARCH");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "MEDIA_PLAY_PAUSE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_STOP, "MEDIA_STOP");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_NEXT, "MEDIA_NEXT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "MEDIA_PREVIOUS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_REWIND, "MEDIA_REWIND");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "MEDIA_FAST_FORWARD");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_MUTE, "MUTE");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_PAGE_UP, "PAGE_UP");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_PAGE_DOWN, "PAGE_DOWN");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_PICTSYMBOLS, "PICTSYMBOLS");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_SWITCH_CHARSET, "SWITCH_CHARSET");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_A, "BUTTON_A");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_B, "BUTTON_B");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_C, "BUTTON_C");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_X, "BUTTON_X");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_Y, "BUTTON_Y");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_Z, "BUTTON_Z");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_L1, "BUTTON_L1");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_R1, "BUTTON_R1");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_L2, "BUTTON_L2");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_R2, "BUTTON_R2");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_THUMBL, "BUTTON_THUMBL");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_THUMBR, "BUTTON_THUMBR");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_START, "BUTTON_START");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_SELECT, "BUTTON_SELECT");
		KEYCODE_SYMBOLIC_NAMES.append(KeyEvent.KEYCODE_BUTTON_MODE, "BUTTON_MODE");
		KEYCODE_SYMBOLIC_NAMES.append(188, "BUTTON_1");
		KEYCODE_SYMBOLIC_NAMES.append(189, "BUTTON_2");
		KEYCODE_SYMBOLIC_NAMES.append(190, "BUTTON_3");
		KEYCODE_SYMBOLIC_NAMES.append(191, "BUTTON_4");
		KEYCODE_SYMBOLIC_NAMES.append(192, "BUTTON_5");
		KEYCODE_SYMBOLIC_NAMES.append(193, "BUTTON_6");
		KEYCODE_SYMBOLIC_NAMES.append(194, "BUTTON_7");
		KEYCODE_SYMBOLIC_NAMES.append(195, "BUTTON_8");
		KEYCODE_SYMBOLIC_NAMES.append(196, "BUTTON_9");
		KEYCODE_SYMBOLIC_NAMES.append(197, "BUTTON_10");
		
	}

	/**
	 * Rewrites every label as "name: key" from the stored map. It needs initKeycodeSymbolicNames
	 * to have run and key_map to hold at least keyNumber names, otherwise the name lookup or the
	 * array index fails.
	 */
	void restoreKeyMap() {
		String str[] = getResources().getStringArray(R.array.key_map);
		for (int i = 0; i < keyNumber; i++) {
			button[i].setText(str[i] + ": " + getKeyDesc(AppConfig.keyMap[playerIndex][i]));
		}			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);
		setContentView(R.layout.keymap);

		// AppConfig is set up before any of its maps or save calls are used below.
		AppConfig.initialise(this);
		
		Intent intent = getIntent();
		playerIndex = intent.getIntExtra("playerIndex", 0);

		btnOK = (Button)findViewById(R.id.btnConfigOk);
		btnOK.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The edits already live in AppConfig.keyMap. OK runs these three AppConfig steps
				// for playerIndex, in this order, before the screen closes.
				AppConfig.setKeyMapByHand(playerIndex);
				AppConfig.savePhysicKeyMapConfig(KeyMapAct.this);
				AppConfig.updateConfig(KeyMapAct.this);
				KeyMapAct.this.finish();
			}
		});
		
		btnCancel = (Button)findViewById(R.id.btnConfigCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Closes without any AppConfig call, although key presses have already changed
				// AppConfig.keyMap in memory.
				KeyMapAct.this.finish();
			}
		});

		button = new RadioButton[15];
		int buttonID[] = {R.id.radioButton1, R.id.radioButton2,  R.id.radioButton3, R.id.radioButton4,
				R.id.radioButton5, R.id.radioButton6,  R.id.radioButton7, R.id.radioButton8,
				R.id.radioButton9, R.id.radioButton10, R.id.radioButton11, R.id.radioButton12,
				R.id.radioButton13, R.id.radioButton14};

		// min(15, 14) gives 14, so the fifteenth slot of button stays null and no loop ever
		// reaches it.
		this.keyNumber = Math.min(button.length, buttonID.length);
		
		for (int i = 0; i < this.keyNumber; i++) {
			button[i] = (RadioButton)findViewById(buttonID[i]);
		}
		
		// The first input starts checked, so a key pressed before the user picks an entry goes to
		// entry 0.
		button[0].setChecked(true);

        // The name table must exist before restoreKeyMap builds the labels through getKeyDesc.
        initKeycodeSymbolicNames();
        
		// Loaded before the labels are drawn, so they show the stored keys for this player.
		AppConfig.loadKeyMapConfig(this);
        restoreKeyMap();
	}
	
	/**
	 * 0 is the unset value and shows as "?". A listed code shows its name, and any other code
	 * shows as "key" plus the number, for example 250 gives "key250".
	 */
	String getKeyDesc (int key) {
		String str;
		if (key == 0)
			str = "?";
		else
			str = KEYCODE_SYMBOLIC_NAMES.get(key, "key" + key);
		return str;
	}

	boolean hasNotSet(int key) {
		return true;
	}
	
	/**
	 * The last key event seen by onKeyDown, passed on together with the player index whenever a
	 * key is assigned.
	 */
	private KeyEvent saveEvent;
	/**
	 * Stores the code in sendKey and posts the update to the main looper. The runnable reads
	 * sendKey only when it runs, so it uses the latest stored code rather than the value at the
	 * time of posting.
	 */
	public void handleKey(int keyCode) {
		sendKey = keyCode;
		Runnable r = new Runnable() {
			public void run() {
				// Home is never assigned; any other code, Back included, is assigned.
				if (sendKey != KeyEvent.KEYCODE_HOME)
				{
					// assign the key to the checked entry and clear it from any other entry
					String str[] = KeyMapAct.this.getResources().getStringArray(R.array.key_map);
					for (int i = 0; i < keyNumber; i++) {
						// One pass does both jobs: the checked entry takes the key, and every
						// other entry holding the same code is set to 0. For example, if entry 2
						// holds 99 and entry 5 is checked when 99 is pressed, entry 5 becomes 99
						// and entry 2 becomes 0, shown as "?". After each press, a code therefore
						// appears at most once among the player's first keyNumber entries.
						if (button[i].isChecked()) {
							button[i].setText(str[i] + ": " + getKeyDesc(sendKey));
							AppConfig.keyMap[playerIndex][i] = sendKey;
							// Called only for the checked entry, with the event from the latest
							// onKeyDown.
							EmuKeyUtils.saveInputDevice(KeyMapAct.this, saveEvent, playerIndex);
						}
						else if (AppConfig.keyMap[playerIndex][i] == sendKey) {
							button[i].setText(str[i] + ": ?");
							AppConfig.keyMap[playerIndex][i] = 0;
						}
					}
					
				}
			}
		};
		
		// onKeyDown already runs on the main thread, so the update lands on a later turn of that
		// same loop.
		Handler h = new Handler(getMainLooper());
		h.post(r);
	}	
	/**
	 * Shared between handleKey and its runnable; it stays 0 until the first key arrives.
	 */
	private int sendKey = 0;
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed here and reported as handled. Back is therefore mapped like any
		// other key rather than closing the screen.
		saveEvent = event;
		handleKey(keyCode);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean keyMapLoaded = false;

	@Override
	protected void onResume() {
		// Loads the saved map only on the first resume, right after onCreate, so edits made
		// before a pause are kept. Labels are redrawn only by restoreKeyMap, which is not
		// called here.
		if (!keyMapLoaded) {
			AppConfig.loadKeyMapConfig(this);
			keyMapLoaded = true;
		}
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

}
