/*
 * Connects an app to gamepad input that arrives as broadcasts. The constructor builds a
 * CodeReceiverHelper around the listener and a filter for the key-code and connection actions.
 * onResume registers it with the Context, and onPause or OnDestory unregisters it. Composite
 * buttons are kept per pad as a map from an OR-ed button mask to an alias, and each change hands
 * the whole map to the helper, which uses it while decoding reports.
 */
package com.xj.prirofen.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.xj.prirofen.sdk.model.GamePadIndex;
import com.xj.prirofen.sdk.model.PrirofenButton;
import com.xj.prirofen.sdk.receiver.CodeReceiverHelper;

public class InputInterceptor {
	/**
	 * Pressed mask per pad slot, where slot = (index-1)%4, so pads 1..4 use slots 0..3. It is
	 * static, so every instance shares it.
	 */
	private static int[] tmpComb ={0,0,0,0};
	public static int maxSupportGamepadNumber = 4;
	public boolean axis_key_event =true;
	private int FLAG_HAT_XY = 1;
	private int FLAG_DPAD = 1 << 1;
	/**
	 * 1 | 2 = 3, so the default mFlag has both bits set.
	 */
	private int FLAG_DPAD_COMPAT = FLAG_HAT_XY | FLAG_DPAD;
	private int mFlag = FLAG_DPAD_COMPAT;

	private Context mContext;
	private CodeReceiverHelper codeReceiverHelper;
	private IntentFilter mCodeIntentFilter;
	/**
	 * Keeps registration and unregistration paired, because on Android unregistering a receiver
	 * that is not registered throws IllegalArgumentException.
	 */
	private boolean registered;

	private IPriroFenEventListener priroFenEventListener;

	// gamepad index -> (button mask -> composite alias)
	private SparseArray<SparseArray<String>> allCompositeButton = new SparseArray<SparseArray<String>>();

	public InputInterceptor(Context context,IPriroFenEventListener priroFenEventListener) {
		mContext = context;
		this.priroFenEventListener = priroFenEventListener;
		// The same listener is held here and by the helper, which makes every callback.
		codeReceiverHelper = new CodeReceiverHelper(priroFenEventListener);
		mCodeIntentFilter = new IntentFilter();
		// These literals must equal the action strings CodeReceiverHelper.onReceive compares
		// against.
		mCodeIntentFilter.addAction("KEY_CODE_FROM_SERVICE_SDK");
		mCodeIntentFilter.addAction("ACTION_BLE_CONNECTED");
		mCodeIntentFilter.addAction("ACTION_BLE_DISCONNECTED");
		mCodeIntentFilter.addAction("ACTION_BLE_SCAN_START");
		mCodeIntentFilter.addAction("ACTION_BLE_SCAN_STOP");
	}


	/**
	 * Disable rocker simulation keys, only use a raw keyevent. Optional.
	 */
	public void disableRockerWithDpad() {
		axis_key_event = false;
	}

	public void OnDestory() {
		onPause();
	}

	public void onResume() {
		registerReceiver();
	}

	public void onPause() {
		if (registered) {
			// The flag is cleared before the call, so a failing unregister still leaves it false.
			registered = false;
			mContext.unregisterReceiver(codeReceiverHelper);
		}
	}

	private void registerReceiver() {
		if (!registered) {
			registered = true;
			mContext.registerReceiver(codeReceiverHelper, mCodeIntentFilter);
		}
	}

	/**
	 * Creates the pad's map on first use, then stores the alias under the OR of the buttons'
	 * value() results. For example, buttons with values 64 and 128 give key 192. Returns false for
	 * a null alias or for one already on that pad. put overwrites any alias already held under the
	 * same mask.
	 */
	public boolean registerCompositeButtons(GamePadIndex index, String alias, PrirofenButton... buttons) {
		if (allCompositeButton.get(index.value()) == null) {
			SparseArray<String> compositeButton = new SparseArray<String>();
			allCompositeButton.put(index.value(), compositeButton);
		}
		// SparseArray.indexOfValue compares with ==, so an equal alias in a different String
		// object is not found here.
		if (alias != null && allCompositeButton.get(index.value()) != null && allCompositeButton.get(index.value()).indexOfValue(alias) < 0) {
			int tmpBtnVal = 0;
			for (PrirofenButton btn : buttons) {
				tmpBtnVal |= btn.value();
			}
			allCompositeButton.get(index.value()).put(tmpBtnVal, alias);
			// Hands over the map object itself, so the helper reads this same instance.
			codeReceiverHelper.setAllCompositeButton(allCompositeButton);
			return true;
		}
		return false;
	}

	/**
	 * Adds the alias to pads 1 through maxSupportGamepadNumber. It returns true only when the last
	 * pad accepts it, and earlier pads keep their new entry even when false is returned.
	 */
	public boolean registerCompositeButtons(String alias, PrirofenButton... buttons) {
		for (int i = 1; i <= maxSupportGamepadNumber; i++) {
			if (allCompositeButton.get(i) == null) {
				SparseArray<String> compositeButton = new SparseArray<String>();
				allCompositeButton.put(i, compositeButton);
			}
			if (alias != null && allCompositeButton.get(i) != null && allCompositeButton.get(i).indexOfValue(alias) < 0) {
				int tmpBtnVal = 0;
				for (PrirofenButton btn : buttons) {
					tmpBtnVal |= btn.value();
				}
				allCompositeButton.get(i).put(tmpBtnVal, alias);
				codeReceiverHelper.setAllCompositeButton(allCompositeButton);
				if(i == maxSupportGamepadNumber){
					return true;
				}
			}

		}
		return false;
	}
	public boolean modifyCompositeButtons(GamePadIndex index, String alias, PrirofenButton... buttons) {
		if (alias != null && allCompositeButton.get(index.value()) != null && allCompositeButton.get(index.value()).indexOfValue(alias) >= 0) {
			int tmpBtnVal = 0;
			for (PrirofenButton btn : buttons) {
				tmpBtnVal |= btn.value();
			}
			// Entries are keyed by mask, so the old entry is removed by position, found through
			// the alias.
			allCompositeButton.get(index.value()).removeAt(allCompositeButton.get(index.value()).indexOfValue(alias));
			allCompositeButton.get(index.value()).put(tmpBtnVal, alias);
			codeReceiverHelper.setAllCompositeButton(allCompositeButton);
			return true;
		}
		return false;
	}
	public void unregisterCompositeButtons(GamePadIndex index, String alias) {
		if (alias != null && allCompositeButton.get(index.value()) != null) {
			int index1 = allCompositeButton.get(index.value()).indexOfValue(alias);
			if (index1 >= 0) {
				allCompositeButton.get(index.value()).removeAt(index1);
				codeReceiverHelper.setAllCompositeButton(allCompositeButton);
			}
		}
	}

	/**
	 * ORs the button into the pad's mask and returns the alias registered for the full new mask,
	 * or null. For example, with A (64) held, pressing B (128) looks up 192.
	 */
	public String onKeyDown(int index, PrirofenButton button){
		tmpComb[(index-1)%4] |= button.value();
		String id=null;
		if(allCompositeButton.get(index) != null){
			id = allCompositeButton.get(index).get(tmpComb[(index-1)%4]);
		}
		return id;
	}
	/**
	 * Looks up the alias using the mask from before the release, then XORs the bit out. For
	 * example, mask 192 released by 128 returns the alias for 192 and leaves 64. XOR flips rather
	 * than clears, so the button must first have gone through onKeyDown.
	 */
	public String onKeyUp(int index, PrirofenButton button){
		String id=null;
		if(allCompositeButton.get(index) != null){
			int [] temp = tmpComb.clone(); 
			tmpComb[(index-1)%4] ^= button.value();
			id = allCompositeButton.get(index).get(temp[(index-1)%4]);
		}else{
			tmpComb[(index-1)%4] ^= button.value();
		}
		return id;
	}
}
