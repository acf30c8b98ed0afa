package com.zenverex.emu.common;

import android.view.Display;
import android.view.View;

/**
 * The emulator touch pad as its host screen drives it: set-up, look (alpha, scale, style),
 * editing and saving of the layout per slot.
 */
public interface IGamepad {
	void Initialise(Display display, String layout, View parent, int buttons);

	float getButtonsScale();

	int getPadAlpha();

	float getStickScale();

	void setFireButtonVisible(int id, boolean visible);

	void updateVisible();

	void setStyle(int style);

	void save(int slot);

	void reset(int slot);

	void setActive(boolean active);

	void setAlpha(int alpha);

	void setButtonsScale(float scale);

	void setEditMode(boolean editMode);

	void setStickScale(float scale);

	void postInvalidate(int delay);
}
