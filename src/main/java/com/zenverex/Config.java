/*
 * Loads a properties file from the app's assets and keeps the results in one shared instance: four
 * classes resolved from names in the file, plus a flag. getInstance creates that instance on its
 * first call. init must run before the getters return anything other than null and false. The
 * launch screen reads the flag and the Unity class to decide which screen opens next.
 */
package com.zenverex;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 用来读取配置文件的类
 * 
 *
 */
public class Config {
	private static Config _instance;
	private Class<?> fbaEmuClazz;
	private Class<?> pspEmuClazz;
	private Class<?> commonEmuClazz;
	private boolean isFromUnity = false;
	private Class<?> unityClazz;

	public Class<?> getFbaEmuClazz() {
		return fbaEmuClazz;
	}

	public Class<?> getPspEmuClazz() {
		return pspEmuClazz;
	}
	
	public Class<?> getCommonEmuClazz() {
		return commonEmuClazz;
	}

	/**
	 * 是否从unity开启的该app
	 * @return
	 */
	public boolean isFromUnity() {
		return isFromUnity;
	}
	
	/**
	 * 获取项目配置指定要跳转的unity代码启动类
	 * @return
	 */
	public Class<?> getUnityClazz() {
		return unityClazz;
	}

	private Config() {
		
	}
	
	public void init(Context context) {
		Properties properties = null;
		InputStream is = null;
		try {
			properties = new Properties();
			is = context.getAssets().open("config.properties");
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The asset stream is closed in every case, whether or not loading succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String fba = properties.getProperty("fba_vr_emu_activity");
		String psp = properties.getProperty("psp_vr_emu_activity");
		String common = properties.getProperty("common_vr_emu_activity");
		String unity = properties.getProperty("unity_activity");
		
		// The four lookups run in this order. If one name is not found, the lookups after it are
		// skipped and those fields keep their earlier values.
		try {
			fbaEmuClazz = Class.forName(fba);
			pspEmuClazz = Class.forName(psp);
			commonEmuClazz = Class.forName(common);
			unityClazz = Class.forName(unity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// parseBoolean returns true only for "true", in any letter case, so a missing key means
		// false.
		this.isFromUnity = Boolean.parseBoolean(properties.getProperty("is_from_unity"));
	}

	public static Config getInstance() {
		if (_instance == null) {
			_instance = new Config();
		}
		return _instance;
	}
}
