/*
 * Holds shared constants: a preference file name, a setting key and a page count of 2.
 */
package com.zenverex.sdk.utils;

public class ConfigUtil {

    public static final String CONFIG_SETTING = "Config_Setting";
    
    public static final String SETTING_FLOW = "flow";
    /**
     * 分标页界面数量
     */
    public static final int MAX_NUM = 2;
}
