/*
 * Wraps Gson to turn JSON strings into objects of a given class, and objects back into JSON.
 * getJsonData and jsonToObj both return null for null or empty input. Only jsonToObj catches parse
 * errors, logging them and returning null.
 */
package com.zenverex.sdk.utils;

import com.google.gson.Gson;

/**
 * 接口调用返回的JSON字符串解析成相应的实体对象
 */
public class JsonUtil {

	/**
	 * 根据json字符串，转换成相对应的Java实体对象
	 * @param jsonData json数据
	 * @param clazz 对应实体类类型
	 * @param <T> 对应实体类类型
	 * @return 对应实体对对象
	 */
	public static <T> T getJsonData(String jsonData, Class<T> clazz) {

		if(jsonData!=null&&!StringUtil.isNullOrEmpty(jsonData)){
			Gson gson = new Gson();

			return gson.fromJson(jsonData, clazz);
		}else{
			return null;
		}
	}

	/**
	 * 根据字符串转成实体对象
	 * @return
	 */
	public static <T> T jsonToObj(String jsonResult, Class<T> clazz){
		T t;
		if(jsonResult!=null&&!StringUtil.isNullOrEmpty(jsonResult)){
			Gson gson = new Gson();
			try {
				t = gson.fromJson(jsonResult, clazz);
			}catch (Exception e){
				e.printStackTrace();
				LogUtil.i("JsonUtil", "json解析出错");
				t = null;
			}
		}else{
			t = null;
		}
		return t;
	}

	public static String objTojson(Object obj){
		Gson gson = new Gson();
		return gson.toJson(obj);
	}
}
