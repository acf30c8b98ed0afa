/*
 * Contract for an on-screen gamepad: it is set up with an activity, a view and a GamepadHandler,
 * then its scale, alpha, style, button visibility and edit mode are changed, reset, saved and
 * redrawn through it.
 */
package com.zenverex.virtualpad;

import android.app.Activity;
import android.view.View;

public interface IGamepad {
	void Initialise(Activity activity, View view, GamepadHandler handler);
	float getButtonsScale();
	float getStickScale();
	void setActive(boolean active);
	void zoom(boolean action);
	void setStyle(int style);
	void setAlpha(int alpha);
	
	void setEditMode(boolean editMode);
	void setStickScale(int stickBtnId, float scale);
	void setButtonsScale(float scale); 
	void setButtonVisible(int buttonID, boolean visible);
	void reset(int type);
	void save(boolean defaultPath);
	void updateVisible();
	boolean isEditMode();
	int getPadAlpha();
	
	void postInvalidate(int type);		//更新
}
