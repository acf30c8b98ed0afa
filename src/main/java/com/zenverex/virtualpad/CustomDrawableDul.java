/*
 * Button picture with two states: getDrawable gives the parent's drawable while state is 0 and
 * drawable2 for any other state.
 */
package com.zenverex.virtualpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CustomDrawableDul extends CustomDrawable {

	/**
	 * Initialisers run after the parent constructor, so this starts as the same drawable until
	 * setSecondBmp replaces it.
	 */
	BitmapDrawable drawable2 = drawable;
	private int state = 0;			//设置当前值

	public CustomDrawableDul(Context context, Bitmap bmp, int btnID) {
		super(context, bmp, btnID);
	}
	
	public CustomDrawableDul(Context context, int drawableID, int btnID) {
		super(context, drawableID, btnID);
	}
	
	public void setSecondBmp(int id, Bitmap bmp){
		drawable2 = new BitmapDrawable(bmp);
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
	
	@Override
	public BitmapDrawable getDrawable(){
		return state == 0 ? drawable : drawable2;
	}
	
}
