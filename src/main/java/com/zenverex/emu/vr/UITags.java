/*
 * Holds the two string tags for the main menu and glass list.
 */
package com.zenverex.emu.vr;

public class UITags {
	public static final String UI_MAIN="ui_main";
	public static final String UI_GLASS_LIST="ui_glass_list";
}
