package com.zenverex.emu.input;

import android.view.View;

import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.IButtons;

import java.util.ArrayList;

/**
 * The touch pad's fire buttons A-D (E and F from six buttons on) with start and coin. Layout
 * "line" puts the fire buttons in one row at the bottom right; any other layout puts A-D in a
 * diamond there, with E and F above it. Each layout is saved per slot and orientation.
 */
public class SoftwareButtonList implements IButtons {
	private static final int[] IDS = new int[] { 64, 128, 256, 512, 1024, 2048 };
	private static final int[] PICTURES = new int[] { R.drawable.button_1, R.drawable.button_2,
			R.drawable.button_3, R.drawable.button_4, R.drawable.button_5, R.drawable.button_6 };

	private final String layout;
	private final View parent;
	private final int buttonCount;
	private final ArrayList<CustomDrawable> buttons = new ArrayList<CustomDrawable>();
	private final CustomDrawable start;
	private final CustomDrawable coin;

	public SoftwareButtonList(String layout, View parent, int buttonCount) {
		this.layout = layout;
		this.parent = parent;
		this.buttonCount = buttonCount;
		for (int i = 0; i < Math.min(buttonCount, IDS.length); i++) {
			buttons.add(new CustomDrawable(parent.getContext(), PICTURES[i], IDS[i]));
		}
		start = new CustomDrawable(parent.getContext(), R.drawable.button_start, 32);
		coin = new CustomDrawable(parent.getContext(), R.drawable.button_coins, 16);
		buttons.add(start);
		buttons.add(coin);
		updatePos();
	}

	public ArrayList<CustomDrawable> getButtons() {
		return buttons;
	}

	public CustomDrawable getButton(int id) {
		for (CustomDrawable d : buttons) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	public void load(int orient) {
		for (CustomDrawable d : buttons) {
			if (!d.load(buttonCount, orient)) {
				updatePos();
				return;
			}
		}
	}

	public void save(int slot, int orient) {
		for (CustomDrawable d : buttons) {
			d.save(slot, orient);
		}
	}

	/**
	 * Centres one button on (x, y) (a button dragged in edit mode).
	 */
	public void setCenter(int id, int x, int y) {
		CustomDrawable d = getButton(id);
		if (d != null) {
			d.setPosition(x - d.getWidth() / 2, y - d.getHeight() / 2);
		}
	}

	public void setAlpha(int alpha) {
		for (CustomDrawable d : buttons) {
			d.setAlpha(alpha);
		}
	}

	public void setScale(float scale) {
		for (CustomDrawable d : buttons) {
			d.setScale(scale);
		}
		updatePos();
	}

	public void updatePos() {
		int w = parent.getWidth();
		int h = parent.getHeight();
		int bw = buttons.get(0).getWidth();
		int bh = buttons.get(0).getHeight();
		int fire = buttons.size() - 2;
		if ("line".equals(layout)) {
			for (int i = 0; i < fire; i++) {
				buttons.get(i).setPosition(w - bw * (fire - i), h - bh);
			}
		} else {
			// A left, B bottom, C top, D right of the diamond's centre; E and F above it.
			int cx = w - bw * 2;
			int cy = h - bh * 2;
			int[][] place = new int[][] { { cx - bw, cy }, { cx, cy + bh }, { cx, cy - bh }, { cx + bw, cy },
					{ cx - bw, cy - bh * 2 }, { cx + bw, cy - bh * 2 } };
			for (int i = 0; i < fire; i++) {
				buttons.get(i).setPosition(place[i][0] - bw / 2, place[i][1] - bh / 2);
			}
		}
		start.setPosition(w / 2 + start.getWidth() / 4, h - start.getHeight());
		coin.setPosition(w / 2 - coin.getWidth() - coin.getWidth() / 4, h - coin.getHeight());
	}
}
