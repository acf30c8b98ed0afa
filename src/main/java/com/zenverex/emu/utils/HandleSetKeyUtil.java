/*
 * Turns gamepad key-down events into injected key presses by running the shell command "input
 * keyevent" with code 66 or 4. Each handler first calls initSetKey and passes through events that
 * EmuKeyUtils reports as virtual joystick events. The per-device variants look up a confirm code
 * and a return code for the event's device, from a HandKey list or from a Keyassign's equipment
 * and pair tables, before falling back to fixed button codes. The View overloads install key
 * listeners that forward a view's key events into these handlers.
 */
package com.zenverex.emu.utils;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zenverex.entity.DeviceInfo;
import com.zenverex.entity.HandKey;
import com.zenverex.entity.InputInfoUtils;
import com.zenverex.entity.Keyassign;

import java.util.List;

public class HandleSetKeyUtil {
	private static Instrumentation instrumentation;
	private static Handler btnHandler;

	/**
	 * Lazily creates the Instrumentation and a background Looper thread for btnHandler. btnHandler
	 * is assigned on that thread, so it can still be null right after this returns; the thread is
	 * started only once, together with the Instrumentation.
	 */
	public static void initSetKey() {
		if (instrumentation == null) {
			instrumentation = new Instrumentation();
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					btnHandler = new Handler();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * Acts only on key-down: BUTTON_3 and BUTTON_A inject 66, BUTTON_2 and BUTTON_B inject 4, and
	 * true is returned so the caller treats the key as consumed. Key-up events, other codes,
	 * virtual joystick events and an exec failure return false.
	 */
	public static boolean setHandle_A_B(final int keyCode, final KeyEvent event) {

		initSetKey();
		if (EmuKeyUtils.isVirtualJoyStickEvent(event)) {
			return false;
		}

		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BUTTON_3) {
					// Runtime.exec does not wait for the command to finish, so true is returned
					// before the injected key is delivered.
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_2) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When setOnClickListener is false, an empty click listener is set first, which makes the view
	 * clickable. The key listener forwards to the two-argument handler, and this method itself
	 * always returns false.
	 */
	public static boolean setHandle_A_B(View v, boolean setOnClickListener) {
		if (!setOnClickListener) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		if (v != null) {
			v.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return HandleSetKeyUtil.setHandle_A_B(keyCode, event);
				}
			});
		}
		return false;
	}

	/**
	 * Uses the same mapping as the two-argument handler, but first takes the confirm and return
	 * codes from the HandKey entry whose driver name equals the device name, ignoring case. These
	 * codes are tested before BUTTON_A and BUTTON_B, so a device can remap them. For example, an
	 * entry with confirm 99 makes key 99 inject 66.
	 */
	public static boolean setHandle_A_B(final int keyCode,
			final KeyEvent event, List<HandKey> handKeyValues) {
		initSetKey();
		if (EmuKeyUtils.isVirtualJoyStickEvent(event)) {
			return false;
		}
		// Both codes stay -1 when no entry matches, so for a non-negative keyCode only the fixed
		// BUTTON_A and BUTTON_B checks can fire.
		int KeyconfirmCode = -1;
		int KeyreturnCode = -1;
		boolean isLink = false;

		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Log.i("xt debug", "setHandle_A_B key code is ="
						+ event.getKeyCode() + ",device Name = "
						+ (event.getDevice() != null ? event.getDevice().getName() : null));
				for (int i = 0; (handKeyValues != null && i < handKeyValues
						.size()); i++) {
					// isLink is reassigned only when both the entry and the device exist, so with
					// a null device it stays false for every entry; the first matching entry ends
					// the loop.
					if (handKeyValues.get(i) != null && event.getDevice() != null) {
						isLink = event.getDevice().getName()
								.equalsIgnoreCase(handKeyValues.get(i).getDriveName());
					}
					if (isLink) {
						KeyconfirmCode = handKeyValues.get(i).getKeyconfirm();
						KeyreturnCode = handKeyValues.get(i).getKeyreturn();
						Log.i("xt debug", "setHandle_A_B Keyconfirm ="
								+ KeyconfirmCode + ",Keyreturn = "
								+ KeyreturnCode + ",device Name = "
								+ event.getDevice().getName());
						break;
					}
				}
				if (keyCode == KeyconfirmCode) {
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyreturnCode) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * HandleSetUtil calls this with its stored Keyassign, or with null. Virtual joystick events
	 * are consumed for BUTTON_2 and BUTTON_3 without injecting anything, and passed through
	 * otherwise. For real devices it resolves the codes in two passes, by trimmed device name and
	 * then by product and vendor id, before applying the same fixed fallback as the other
	 * handlers.
	 */
	public static boolean setHandle_A_B_2(int keyCode, KeyEvent event,
			Keyassign keyassign) {
		int KeyconfirmCode = -1;
		int KeyreturnCode = -1;
		String DeviceName = null;
		boolean isFind = false;
		initSetKey();
		if (EmuKeyUtils.isVirtualJoyStickEvent(event)) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_2 || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_3) {
				return true;
			}
			return false;
		}
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				String dn = event.getDevice() != null ? event.getDevice().getName() : "";
				DeviceName = dn.trim();
			
				// Name pass: the first equipment entry whose trimmed driver name equals the device
				// name selects a pair name, and that pair's strings are parsed as decimal. The
				// loop stops at this entry even if no pair matched, which leaves isFind false so
				// the id pass still runs.
				for (int i = 0; (keyassign != null && i < keyassign.getEquip()
						.size()); i++) {
					String DriveName = keyassign.getEquip().get(i)
							.getDriveName();
					DriveName = DriveName.trim();
					if (DriveName.equals(DeviceName)) {
						String strPair = keyassign.getEquip().get(i).getPair();
						for (int j = 0; j < keyassign.getPair().size(); j++) {
							if (strPair.equals(keyassign.getPair().get(j)
									.getPairName())) {
								// A non-numeric confirm or return string throws
								// NumberFormatException, which the outer catch turns into a false
								// result.
								KeyconfirmCode = Integer.parseInt(keyassign
										.getPair().get(j).getKeyConfirm(), 10);
								KeyreturnCode = Integer.parseInt(keyassign
										.getPair().get(j).getKeyReturn(), 10);
								isFind = true;
								break;
							}
						}
						break;
					}
				}
				// fall back to matching the device by product and vendor id
				if (!isFind) {
					// p1 and p2 stay 0 when no input device has the same trimmed name, so in that
					// case only entries whose ids parse to 0 can match.
					int p1 = 0;
					int p2 = 0;
					InputInfoUtils inputinfoutils = new InputInfoUtils();
					List<DeviceInfo> dl = inputinfoutils.getInputDeviceList();
					int size = dl.size();
					for (int i = 0; i < size; i++) {
						String string = dl.get(i).getName();
						string = string.trim();
						if (DeviceName.equals(string)) {
							p1 = dl.get(i).getProduct();
							p2 = dl.get(i).getVendor();
							break;
						}
					}
					
					for (int i = 0; (keyassign != null && i < keyassign
							.getEquip().size()); i++) {
						String spid = keyassign.getEquip().get(i).getPid();
						String svid = keyassign.getEquip().get(i).getVid();
						// Entries with an empty pid or vid are skipped, and the others are parsed
						// as hexadecimal; for example, pid "0268" gives 616. The first id match
						// ends the search whether or not its pair exists.
						if (!spid.isEmpty() && !svid.isEmpty()) {
							if (p1 == Integer.parseInt(spid, 16)
									&& p2 == Integer.parseInt(svid, 16)) {
								String strPair = keyassign.getEquip().get(i)
										.getPair();
								for (int j = 0; j < keyassign.getPair().size(); j++) {
									if (strPair.equals(keyassign.getPair()
											.get(j).getPairName())) {
										KeyconfirmCode = Integer
												.parseInt(keyassign.getPair()
														.get(j).getKeyConfirm(),
														10);
										KeyreturnCode = Integer.parseInt(keyassign
												.getPair().get(j).getKeyReturn(),
												10);
										break;
									}
								}
								break;
							}
						}
					}
				}

				// Per-device codes take precedence over BUTTON_A and BUTTON_B; if the confirm and
				// return codes are equal, the confirm branch wins.
				if (keyCode == KeyconfirmCode) {
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyreturnCode) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
					Runtime.getRuntime().exec("input keyevent 66");
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
					Runtime.getRuntime().exec("input keyevent 4");
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean setHandle_A_B(View v, boolean setOnClickListener,
			List<HandKey> handKeyValues) {
		if (!setOnClickListener) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		if (v != null) {
			v.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return HandleSetKeyUtil.setHandle_A_B(keyCode, event,
							handKeyValues);
				}
			});
		}
		return false;
	}

	/**
	 * Runnable that pairs a key action with a key code.
	 */
	static class KeyDownRunnable implements Runnable {

		int action;
		int keycode;

		public KeyDownRunnable(int action, int keycode) {
			super();
			this.action = action;
			this.keycode = keycode;
		}

		@Override
		public void run() {
		}

	}

}
