package com.zenverex.emu.vr;

/**
 * Joystick and remote-key navigation that a dialog forwards to its own handling.
 */
public interface UIJoystickHandler {
	
	void onDpadUp(); //摇杆上
	void onDpadDown(); //摇杆下
	void onDpadLeft(); //摇杆左
	void onDpadRight(); //摇杆右
	void onDpadCenter(); //摇杆中间
	void onKeyBack(); //返回键
	void onKeyEnter(); //确定键
	void onKeyMenu(); //菜单键
	
}
