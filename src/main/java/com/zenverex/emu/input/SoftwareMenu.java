/*
 * Drives a menu button that cycles through four drawables. switchPressed steps a state index from
 * 0 to 3 and back, and getBitmap returns the bitmap of the drawable at that index. Load, save,
 * alpha, scale and visibility calls go to all four drawables, so every state looks and sits the
 * same.
 */
package com.zenverex.emu.input;

import android.graphics.Bitmap;
import android.view.View;

import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.IButtons;

public class SoftwareMenu implements IButtons {
	/**
	 * Set from the constructor's id and passed as the first argument to each drawable's load.
	 */
	int buttons_count = -1;
	public CustomDrawable []menu;
	private final View parent;
	private int state;

	public SoftwareMenu(int id, View view) {
		super();
		this.parent = view;
		this.buttons_count = id;
		this.menu = new CustomDrawable[4];
		this.menu[0] = new CustomDrawable(parent.getContext(), R.drawable.p1, 111);
		this.menu[1] = new CustomDrawable(parent.getContext(), R.drawable.p2, 112);
		this.menu[2] = new CustomDrawable(parent.getContext(), R.drawable.p3, 112);
		this.menu[3] = new CustomDrawable(parent.getContext(), R.drawable.p4, 112);
		this.state = 0;
	}	
	public void switchPressed(){
		// Wraps 3 back to 0, so getBitmap always indexes inside the four-entry array.
		this.state++;
		if(this.state>=4){
			this.state = 0;
		}
	}
	public int getState(){
		return this.state;
	}
	public Bitmap getBitmap(){
		return this.menu[this.state].getBitmap();
	}
	public void load(int offset){
		for(int i=0; i<4; i++){
			this.menu[i].load(this.buttons_count, offset);
		}
		updatePos();
	}
	public void save(int offsetX, int offsetY){
		for(int i=0; i<4; i++){
			this.menu[i].save(offsetX, offsetY);
		}
	}
	public void setAlpha(int a){
		for(int i=0; i<4; i++){
			this.menu[i].setAlpha(a);
		}
	}
	public void setScale(float s){
		for(int i=0; i<4; i++){
			this.menu[i].setScale(s);
		}
	}
	public void setVisibility(boolean v){
		for(int i=0; i<4; i++){
			this.menu[i].setVisibility(v);
		}
	}
	void updatePos(){
		for(int i=0; i<4; i++){
			// Aligns each drawable's right edge with the parent's width at y 0; for example, a
			// parent width of 1080 and a drawable width of 120 give x 960.
			this.menu[i].setPosition(parent.getWidth()-this.menu[i].getWidth(), 0);
		}
	}
}
