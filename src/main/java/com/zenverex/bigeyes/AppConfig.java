/*
 * Shared constants: a user-agent value and the name of a SharedPreferences file.
 */
package com.zenverex.bigeyes;

public interface AppConfig {
	String USERAGENT_VALUE="xjappstore1";
	String CONFIG="Config_DataUpdate";
}
