/*
 * Reads a Base64-encoded JSON BanHand record from the "Config_Setting" preferences, parses it with
 * Gson, and returns the names or keys that apply to a given type. Both list methods return an
 * empty list when nothing is stored or the JSON does not parse.
 */
package com.zenverex.emu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.zenverex.entity.BanHand;

import java.util.ArrayList;

public class HandUtils {
	
	public static ArrayList<String> getBanNameList(String type,Context c){
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences sp = c.getSharedPreferences("Config_Setting", 4);
		String json = sp.getString("ban_hand_list", "");
		// When nothing is stored, this decodes to an empty string, and jsonToObj then returns
		// null.
		json = new String(Base64.decode(json, Base64.DEFAULT));
		BanHand ban = jsonToObj(json, BanHand.class);
		if(ban!=null){
			ArrayList<BanHand.Names> names = ban.getNamesList();
			for(BanHand.Names name:names){
				// An empty ban field applies to every type. Otherwise the field must contain the
				// type, ignoring case: "NES,GBA" matches "gba".
				if("".equals(name.getBan())||name.getBan().toLowerCase().contains(type.toLowerCase())){
					list.add(new String(Base64.decode(name.getName(), Base64.DEFAULT)));
				}
			}
		}
		return list;
	}

	public static ArrayList<BanHand.keys> getBanKeysList(String type,Context c){
		ArrayList<BanHand.keys> list = new ArrayList<BanHand.keys>();
		SharedPreferences sp = c.getSharedPreferences("Config_Setting", 4);
		String json = sp.getString("ban_hand_list", "");
		json = new String(Base64.decode(json, Base64.DEFAULT));
		BanHand ban = jsonToObj(json, BanHand.class);
		if(ban!=null){
			ArrayList<BanHand.keys> keys = ban.getKeysList();
			for(BanHand.keys key:keys){
				// Same filter as the names, but the keys are returned without Base64 decoding.
				if("".equals(key.getBan())||key.getBan().toLowerCase().contains(type.toLowerCase())){
					list.add(key);
				}
			}
		}
		return list;
	}
	
    /**
     * Returns null for null or empty input, or when Gson throws while parsing.
     */
    public static <T> T jsonToObj(String sJson, Class<T> t) {

        T retObj = null;
        if (sJson == null) {
            return retObj;
        }
        if (sJson == null || sJson.length() <= 0) {
            return retObj;
        }
        Gson gson = new Gson();
        try {
            retObj = gson.fromJson(sJson, t);
        } catch (Exception e) {
            e.printStackTrace();
            retObj = null;
        }
        return retObj;
    }
}
