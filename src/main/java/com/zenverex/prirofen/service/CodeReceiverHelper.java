/*
 * Turns broadcasts that carry a button-state array and a float array into key-down, key-up and 3D
 * callbacks on a listener. registerAction subscribes this object to the "KEY_CODE_FROM_SERVICE"
 * action on the stored context, and cleanRegister unsubscribes it, so it should only be called
 * after registerAction. Each received broadcast first forwards the float array, then walks 16
 * button slots in index order. A callback fires only when a slot differs from the state remembered
 * in issend. That memory is kept per instance, not per mac, so all senders share it.
 */
package com.zenverex.prirofen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

public class CodeReceiverHelper extends BroadcastReceiver{
	/**
	 * Always this object, so the same instance is passed to both registerReceiver and
	 * unregisterReceiver.
	 */
	private CodeReceiverHelper receiver;
	private OnPrirofenKeyListener listener;
	private Context mContext;
	// Last reported state of each button, so only changes reach the listener
	private int[] issend = new int[16];
	/**
	 * All slots start at 0 (released), so the first broadcast showing a button at 1 produces a
	 * key-down, while a button reported released produces nothing.
	 */
	public CodeReceiverHelper(Context context,OnPrirofenKeyListener mlistener)
	{
		mContext = context;
		listener = mlistener;
		receiver = this;
		for(int i = 0;i<issend.length;i++)
		{
			issend[i] = 0;
		}
	}
	public void registerAction()
	{
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("KEY_CODE_FROM_SERVICE");
		// From here until cleanRegister, onReceive runs for every broadcast with this action.
		mContext.registerReceiver(receiver, mIntentFilter);
	}
	public void cleanRegister()
	{
		mContext.unregisterReceiver(receiver);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// mac is not checked and is passed to the listener as-is, possibly null.
		String mac = intent.getStringExtra("KEY_MAC");
		int[] Key_code = intent.getIntArrayExtra("KEY_CODE");
		float[] Key_3D = intent.getFloatArrayExtra("KEY_3D");
		// If either array is missing, or the code array has fewer than 16 entries, the whole
		// broadcast is dropped, including the 3D callback. Entries past index 15 are ignored.
		if(Key_3D!=null&&Key_code!=null&&Key_code.length>=issend.length)
		{
			// The 3D callback always runs before any key callback from the same broadcast.
			listener.onPrirofen3D(mac, Key_3D);
			// Only the value 1 means pressed, and any other value counts as released. For example,
			// with issend[0]=0, a broadcast with Key_code[0]=1 sends KEYCODE_BUTTON_3 down and
			// sets issend[0]=1. Another 1 sends nothing, and a later 0 sends the key-up and resets
			// the slot.
			if(Key_code[0] == 1)
			{
				if(issend[0]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_3);
					issend[0] = 1;
				}
			}
			else
			{
				if(issend[0]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_3);
					issend[0] = 0;
				}
			}
			
			// Slot indexes do not follow button numbers: 1→BUTTON_2, 2→BUTTON_4, 3→BUTTON_1, then
			// 4 to 9 map to BUTTON_5 through BUTTON_10.
			if(Key_code[1] == 1)
			{
				if(issend[1]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_2);
					issend[1] = 1;
				}
			}
			else
			{
				if(issend[1]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_2);
					issend[1] = 0;
				}
			}
			
			if(Key_code[2] == 1)
			{
				if(issend[2]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_4);
					issend[2] = 1;
				}
			}
			else
			{
				if(issend[2]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_4);
					issend[2] = 0;
				}
			}
			
			if(Key_code[3] == 1)
			{
				if(issend[3]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_1);
					issend[3] = 1;
				}
			}
			else
			{
				if(issend[3]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_1);
					issend[3] = 0;
				}
			}
			
			if(Key_code[4] == 1)
			{
				if(issend[4]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_5);
					issend[4] = 1;
				}
			}
			else
			{
				if(issend[4]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_5);
					issend[4] = 0;
				}
			}
			
			if(Key_code[5] == 1)
			{
				if(issend[5]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_6);
					issend[5] = 1;
				}
			}
			else
			{
				if(issend[5]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_6);
					issend[5] = 0;
				}
			}
			
			if(Key_code[6] == 1)
			{
				if(issend[6]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_7);
					issend[6] = 1;
				}
			}
			else
			{
				if(issend[6]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_7);
					issend[6] = 0;
				}
			}
			
			if(Key_code[7] == 1)
			{
				if(issend[7]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_8);
					issend[7] = 1;
				}
			}
			else
			{
				if(issend[7]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_8);
					issend[7] = 0;
				}
			}
			
			if(Key_code[8] == 1)
			{
				if(issend[8]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_9);
					issend[8] = 1;
				}
			}
			else
			{
				if(issend[8]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_9);
					issend[8] = 0;
				}
			}
			
			if(Key_code[9] == 1)
			{
				if(issend[9]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_BUTTON_10);
					issend[9] = 1;
				}
			}
			else
			{
				if(issend[9]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_BUTTON_10);
					issend[9] = 0;
				}
			}
			
			// Slots 10 to 13 map to the four directional-pad keys in the order up, down, left,
			// right.
			if(Key_code[10] == 1)
			{
				if(issend[10]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_DPAD_UP);
					issend[10] = 1;
				}
			}
			else
			{
				if(issend[10]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_DPAD_UP);
					issend[10] = 0;
				}
			}
			
			if(Key_code[11] == 1)
			{
				if(issend[11]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_DPAD_DOWN);
					issend[11] = 1;
				}
			}
			else
			{
				if(issend[11]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_DPAD_DOWN);
					issend[11] = 0;
				}
			}
			
			if(Key_code[12] == 1)
			{
				if(issend[12]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_DPAD_LEFT);
					issend[12] = 1;
				}
			}
			else
			{
				if(issend[12]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_DPAD_LEFT);
					issend[12] = 0;
				}
			}
			
			if(Key_code[13] == 1)
			{
				if(issend[13]!=1)
				{
					listener.onPrirofenKeyDown(mac, KeyEvent.KEYCODE_DPAD_RIGHT);
					issend[13] = 1;
				}
			}
			else
			{
				if(issend[13]!=0)
				{
					listener.onPrirofenKeyUp(mac, KeyEvent.KEYCODE_DPAD_RIGHT);
					issend[13] = 0;
				}
			}
			
			if(Key_code[14] == 1)
			{
				if(issend[14]!=1)
				{
					// Slots 14 and 15 report the plain integers 186 and 187 rather than named
					// KeyEvent constants.
					listener.onPrirofenKeyDown(mac, 186);
					issend[14] = 1;
				}
			}
			else
			{
				if(issend[14]!=0)
				{
					listener.onPrirofenKeyUp(mac, 186);
					issend[14] = 0;
				}
			}
			
			if(Key_code[15] == 1)
			{
				if(issend[15]!=1)
				{
					listener.onPrirofenKeyDown(mac, 187);
					issend[15] = 1;
				}
			}
			else
			{
				if(issend[15]!=0)
				{
					listener.onPrirofenKeyUp(mac, 187);
					issend[15] = 0;
				}
			}
		}
	}
	/**
	 * Called synchronously from onReceive, so the work done in these methods delays handling of
	 * the remaining slots.
	 */
	public interface OnPrirofenKeyListener
	{
		void onPrirofen3D(String mac,float[] key3D);
		void onPrirofenKeyDown(String mac,int key);
		void onPrirofenKeyUp(String mac,int key);
	}
}
