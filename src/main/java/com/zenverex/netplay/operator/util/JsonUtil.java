/*
 * Gson helpers that turn JSON text into an object of a given class and turn objects back into
 * JSON. Both parse methods return null for null input or input rejected by
 * ConstantConfig.isNullOrEmpty. getJsonData lets Gson parse errors propagate, while jsonToObj
 * prints them and returns null.
 */
package com.zenverex.netplay.operator.util;

import com.CG.WlanGame.operator.util.ConstantConfig;
import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T getJsonData(String jsonData, Class<T> type) {
        T dataObject = null;
        Gson gson;
        if (null != jsonData && !ConstantConfig.isNullOrEmpty(jsonData)) {
            gson = new Gson();
            dataObject = gson.fromJson(jsonData, type);
        }
        return dataObject;
    }

    public static <T> T jsonToObj(String jsonData, Class<T> type) {
        T dataObject = null;
        Gson gson;
        if (null != jsonData && !ConstantConfig.isNullOrEmpty(jsonData)) {
            gson = new Gson();
            try {
                dataObject = gson.fromJson(jsonData, type);

            } catch (Exception e) {
                e.printStackTrace();
                dataObject = null;
            }
        }
        return dataObject;
    }


    public static String objTojson(Object item){
        Gson gson  = new Gson();
        return gson.toJson(item); }
}
