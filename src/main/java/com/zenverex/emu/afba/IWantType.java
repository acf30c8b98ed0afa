package com.zenverex.emu.afba;

import android.graphics.Bitmap;

/**
 * One item of MyGallery: its caption, caption colour and picture.
 */
public class IWantType {
	public String name;
	public int color;
	public Bitmap bmp;

	public IWantType() {
	}

	public IWantType(String name, int color, Bitmap bmp) {
		this.name = name;
		this.color = color;
		this.bmp = bmp;
	}
}
