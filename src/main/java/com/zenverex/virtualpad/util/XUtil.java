/*
 * Holds the globally selected emulator platform as a short string and loads button images for it.
 * setPlatform maps a platformType to that string, which both image loaders put into their lookup
 * names and XReadPreferences puts into its keys. One loader reads PNGs from the assets folder and
 * the other finds drawables by name; both map key codes to an image name, fall back to a 1×1
 * placeholder, and pass the bitmap through createBitmap with an identity matrix. setDisplay stores
 * the activity's display so that getorient can report a two-valued orientation.
 */
package com.zenverex.virtualpad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.Surface;

import com.zenverex.virtualpad.IButtons;

import java.io.IOException;
import java.io.InputStream;

public class XUtil implements IButtons{
	
	public enum platformType 
	{ 
		PS,MAME,FBA,N64,DC
	}
	public enum platformTypeStr 
	{ 
		PS_S(),MAME_S(),FBA_S(),N64_S(),DC_S();
		
	}
	public static String MAME_S="mame";
	public static String PS_S="ps";
	public static String FBA_S="fba";
	public static String N64_S="n64";
	public static String DC_S="dc";
	/**
	 * Static and shared across the process; it stays ps until setPlatform is called.
	 */
	private static String platform=XUtil.PS_S;
	private static Display display = null;

	public static void setPlatform(platformType types) { 
		switch (types) { 
			case PS: 
				platform=PS_S;
				break; 
			case MAME: 
				platform=MAME_S;
				break; 
			case FBA: 
				platform=FBA_S;
				break; 
			case N64: 
				platform=N64_S;
				break; 
			case DC: 
				platform=DC_S;
				break; 
			// Every enum constant has a case, so default leaves platform unchanged.
			default: 
				break; 
		} 
	}
	
	public static String getPlatform() {
		return platform;
	}
	
	//获取虚拟按键图片
	public static  Bitmap getassetsvirtualpadic(Context ctx,platformType platformtypes,int keycode){
		// This overload changes the global platform as a side effect, which also changes the keys
		// XReadPreferences uses afterwards.
		setPlatform(platformtypes);
		return getassetsvirtualpadic(ctx,keycode);
	}
	
	//获取虚拟按键图片
	public static  Bitmap getassetsvirtualpadic(Context ctx,int keycode){
		String picName="";
		// Placeholder returned when opening the asset throws IOException.
		Bitmap keyic=Bitmap.createBitmap(1,1,Bitmap.Config.ALPHA_8);
		Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
		switch (keycode) {
		case 0:
			// Paths take the form virtualpad-ic/<platform>/<name>.png; for example, key 6 with
			// platform ps opens virtualpad-ic/ps/a.png.
			picName="virtualpad-ic/"+platform+"/"+"select.png";
			matrix.reset();
			break;
		case 1:
			picName="virtualpad-ic/"+platform+"/"+"start.png";
			matrix.reset();
			break;
			
		case 6:
			picName="virtualpad-ic/"+platform+"/"+"a.png";
			matrix.reset();
			break;
		case 7:
			picName="virtualpad-ic/"+platform+"/"+"b.png";
			matrix.reset();
			break;
		case 8:
			picName="virtualpad-ic/"+platform+"/"+"x.png";
			matrix.reset();
			break;
		case 9:
			picName="virtualpad-ic/"+platform+"/"+"y.png";
			matrix.reset();
			break;
							
		case 16:
			picName="virtualpad-ic/"+platform+"/"+"l1.png";
			matrix.reset();
			break;
		case 17:
			picName="virtualpad-ic/"+platform+"/"+"r1.png";
			matrix.reset();
			break;
		case 18:
			picName="virtualpad-ic/"+platform+"/"+"l2.png";
			matrix.reset();
			break;
		case 19:
			picName="virtualpad-ic/"+platform+"/"+"r2.png";
			matrix.reset();
			break;
		case 20:
			picName="virtualpad-ic/"+platform+"/"+"l3.png";
			matrix.reset();
			break;
		case 21:
			picName="virtualpad-ic/"+platform+"/"+"r3.png";
			matrix.reset();
			break;
			
		case 99:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
			// Key codes 99 to 107 all share one d-pad image and skip the matrix reset, which
			// changes nothing because the matrix is new.
			picName="virtualpad-ic/"+platform+"/"+"dpad.png";
			break;
		
		case 291:
			picName="virtualpad-ic/"+platform+"/"+"stick_line.png";
			matrix.reset();
			break;
		case 801:
			picName="virtualpad-ic/"+platform+"/"+"stickr_line.png";
			matrix.reset();
			break;
		case 564:
			picName="virtualpad-ic/"+platform+"/"+"stick_bg_line.png";
			matrix.reset();
			break;

		default:
			break;
		}
		
		try {
			InputStream is = ctx.getAssets().open(picName);
			try {
				keyic= BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// The matrix is identity in every case, so the result keeps the decoded width and
			// height.
			keyic = Bitmap.createBitmap(keyic,0,0,keyic.getWidth(),keyic.getHeight(),matrix,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return keyic;
	}
	
	//获取虚拟按键图片
	public static  Bitmap getvirtualpadic(Context ctx,int keycode){
		String PackageName=ctx.getPackageName();
		String picName="";
		Bitmap keyic=Bitmap.createBitmap(1,1,Bitmap.Config.ALPHA_8);
		Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
		switch (keycode) {
		case 0:
			// Drawable names use <platform>_<name>; for example, platform ps and key 0 look up
			// ps_select.
			picName=platform+"_select";
			matrix.reset();
			break;
		case 1:
			picName=platform+"_start";
			matrix.reset();
			break;
			
		case 6:
			picName=platform+"_a";
			matrix.reset();
			break;
		case 7:
			picName=platform+"_b";
			matrix.reset();
			break;
		case 8:
			picName=platform+"_x";
			matrix.reset();
			break;
		case 9:
			picName=platform+"_y";
			matrix.reset();
			break;
				
		case 16:
			picName=platform+"_l1";
			matrix.reset();
			break;
		case 17:
			picName=platform+"_r1";
			matrix.reset();
			break;
		case 18:
			picName=platform+"_l2";
			matrix.reset();
			break;
		case 19:
			picName=platform+"_r2";
			matrix.reset();
			break;
		case 20:
			picName=platform+"_l3";
			matrix.reset();
			break;
		case 21:
			picName=platform+"_r3";
			matrix.reset();
			break;
			
		case 22:
			// Keys 22 to 25 use the same emu_c images for every platform.
			picName="emu_c1";
			matrix.reset();
			break;
		case 23:
			picName="emu_c2";
			matrix.reset();
			break;
		case 24:
			picName="emu_c3";
			matrix.reset();
			break;
		case 25:
			picName="emu_c4";
			matrix.reset();
			break;
		
		case 32:
			picName=platform+"_dir_up";
			matrix.reset();
			break;
		case 33:
			picName=platform+"_dir_down";
			matrix.reset();
			break;
		case 34:
			picName=platform+"_dir_left";
			matrix.reset();
			break;
		case 35:
			picName=platform+"_dir_right";
			matrix.reset();
			break;
			
		case 99:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
			picName=platform+"_dpad";
			break;
		
		case 291:
			picName=platform+"_stick_line";
			matrix.reset();
			break;
		case 801:
			picName=platform+"_stickr_line";
			matrix.reset();
			break;
		case 564:
			picName=platform+"_stick_bg_line";
			matrix.reset();
			break;

		default:
			break;
		}
		
		// getIdentifier returns 0 when no drawable of that name exists, so this check keeps the
		// 1×1 placeholder for unmatched keys.
		int resID=ctx.getResources().getIdentifier(picName, "drawable", PackageName);
		if (resID>0){
			keyic= BitmapFactory.decodeResource(ctx.getResources(), resID);
			keyic = Bitmap.createBitmap(keyic,0,0,keyic.getWidth(),keyic.getHeight(),matrix,true);
		}
				
		return keyic;
	}
	
	
	public static void setDisplay(Activity act){
		// Must be called before getorient, which otherwise reports 0.
		display=act.getWindowManager().getDefaultDisplay();
	}
	
	
	// 180° folds onto 0, 270° onto 90°
	public static int getorient(){
		if (display==null)return 0;
		// Rotation constants run from 0 to 3; for example, ROTATION_270 (3) and ROTATION_90 (1)
		// both return 1, so callers only ever see 0 or 1.
		int orient=display.getOrientation();
		if (orient==Surface.ROTATION_180)return 0;
		if (orient==Surface.ROTATION_270)return 1;
		return orient;
	}
}
