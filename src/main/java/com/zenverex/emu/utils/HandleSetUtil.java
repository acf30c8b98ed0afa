/*
 * Decides whether a key event should be replaced by an injected key, using a key-assignment
 * configuration stored as JSON in SharedPreferences and a system property read through getprop.
 * setHandle_A_B loads both into static fields on first use. For devices whose name has a fixed
 * prefix, and when the property is below 2.2, it swaps the ESCAPE/BACK and DPAD_CENTER keys;
 * otherwise it delegates to HandleSetKeyUtil.setHandle_A_B_2. The view overload installs this
 * check as a key listener.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.zenverex.entity.BaseInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HandleSetUtil {
	private static BaseInfo baseinfo;
	/**
	 * Stays 0 when the property is missing or is not a float, which satisfies the below-2.2 check.
	 */
	private static float AliVersion = 0;

	/**
	 * Joins every output line without separators and parses the result as a float; an IO failure
	 * or a parse failure yields 0.
	 */
	public static float  getAliVersion(){
			String line = "";
			String result = "";
			Process p = null;
			BufferedReader input = null;
			try {
				p = Runtime.getRuntime().exec("getprop ro.aliyun.sensorsdkversion");
				input = new BufferedReader(new InputStreamReader(
						p.getInputStream()));
				while ((line = input.readLine()) != null) {
					result += line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (p != null) {
					p.destroy();
				}
			}
			if(!result.isEmpty()){
				try {
					return  Float.parseFloat(result);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return 0;
	}

	/**
	 * Returns null for null or empty text and for JSON that Gson cannot map to clazz, so callers
	 * must check for null.
	 */
	public static <T> T jsonToObj(String text, Class<T> clazz) {
		Gson gson = null;
		T t = null;
		if (text == null || text == null || text.length() <= 0) {
			return t;
		}
		gson = new Gson();
		try {
			t = gson.fromJson(text, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return t;
	}

	public static boolean setHandle_A_B(final int keyCode,
			final KeyEvent event, Context context) {
		// baseinfo also serves as the load-once flag: if the stored string is empty or unparsable
		// it stays null, so the preferences and getprop are read again on every event.
		if (baseinfo == null) {
				SharedPreferences sharedPreferences = context
						.getSharedPreferences("SharedPreferences",
								context.MODE_PRIVATE);
				String baseinfoStrings = sharedPreferences.getString("baseinfo",
						"");
				if (baseinfoStrings != null && baseinfoStrings.length() > 0) {
					baseinfo = jsonToObj(baseinfoStrings, BaseInfo.class);
				}
				AliVersion = getAliVersion();
		}
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getDevice() != null)
				&& (event.getDevice().getName() != null)
				&& event.getDevice().getName().startsWith("alitv-") && AliVersion <2.2) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
				try {
					Runtime.getRuntime().exec("input keyevent 66");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				try {
					Runtime.getRuntime().exec("input keyevent 4");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		if (baseinfo != null) {
			if (HandleSetKeyUtil.setHandle_A_B_2(keyCode, event,
					baseinfo.getKeyassign())) {
				return true;
			}
		} else {
			// Even without a stored configuration, the null keyassign still lets the fixed
			// BUTTON_A/BUTTON_B mapping apply.
			if (HandleSetKeyUtil.setHandle_A_B_2(keyCode, event, null)) {
				return true;
			}
		}
		return false;
	}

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
					return HandleSetUtil.setHandle_A_B(keyCode, event,
							v.getContext());
				}
			});
		}
		return false;
	}
}
