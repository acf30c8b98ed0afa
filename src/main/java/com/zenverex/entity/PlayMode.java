/*
 * Maps four play modes to lowercase strings. GetPlayModeByValue matches case-insensitively and
 * returns ERROR for any other text, including null.
 */
package com.zenverex.entity;

public enum PlayMode {
	WLAN("wlan"),LAN("lan"),Single("single"),ERROR("error");
	private String value = "";
	private PlayMode(String value){
		this.value = value;
	}
	
	public String GetValue(){
		return value;
	}
	
	public static PlayMode GetPlayModeByValue(String value){
		for(PlayMode mode:PlayMode.values()){
			if(mode.value.equalsIgnoreCase(value)){
				return mode;
			}
		}
		return ERROR;
	}
}
