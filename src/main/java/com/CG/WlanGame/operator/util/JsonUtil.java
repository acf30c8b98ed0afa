/*
 * Wraps Gson to turn JSON text into an instance of a given class, and any object back into JSON.
 */
package com.CG.WlanGame.operator.util;

import com.google.gson.Gson;

/**
 * json生成工具类
 */
public class JsonUtil {
	
	/**
	 * Parse errors propagate to the caller here, whereas jsonToObj catches them and returns null.
	 */
	public static <T> T getJsonData(String data, Class<T> cls){
		T t = null;
		// Null input, or input that ConstantConfig.isNullOrEmpty rejects, yields null without
		// parsing.
		if(data!=null && !ConstantConfig.isNullOrEmpty(data)){
			Gson gson = new Gson();
			t = gson.fromJson(data, cls);
		}
		return t;
	}
	public static <T> T jsonToObj(String jsonStr, Class<T> cls){
		T t = null;
		if(jsonStr!=null && !ConstantConfig.isNullOrEmpty(jsonStr)){
			Gson gson = new Gson();
			try {
				t = gson.fromJson(jsonStr, cls);
			} catch (Exception e) {
				e.printStackTrace();
				t = null;
			}
		}
		return t;
	}
	
	public static String objTojson(Object o) {
		Gson gson = new Gson();
		return gson.toJson(o);
	}
	
}
