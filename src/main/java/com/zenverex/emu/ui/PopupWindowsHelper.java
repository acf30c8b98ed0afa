package com.zenverex.emu.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenverex.emu.emuutils.R;

/**
 * <p>This is a helper class regulating all popupWindows in game.</>
 */
public class PopupWindowsHelper {
    /**
     * One popup shared by every method here. While it shows, each show call still inflates and
     * returns a view, but that view is never displayed and the visible popup is left unchanged.
     */
    public static PopupWindow mPopupWindow;

    /**
     * Creates a popupWindow and has it showed
     * @param context which contains this view to popuped up
     * @param contentViewResourceId layout of the view to be popuped up
     * @param parentViewResourceId container view
     * @param width width of the popupWindow
     * @param height height of the popupWindow
     */
    public static View showPopupWindow(Context context, 
    		int contentViewResourceId,int parentViewResourceId,
    		int width,int height) {
    	return showPopupWindow(context, contentViewResourceId, parentViewResourceId, width, height, 0);
    }
    
    /**
     * Creates a popupWindow and has it showed
     * @param context context which contains this view to popuped up
     * @param contentViewResourceId layout of the view to be popuped up
     * @param parentViewResourceId container view
     * @param width width of the popupWindow
     * @param height height of the popupWindow
     */
    public static View showPopupWindow(Context context, 
    		int contentViewResourceId,int parentViewResourceId,
    		int width,int height,int valueStyle) {
    	View mPopView = LayoutInflater.from(context).inflate(contentViewResourceId,
                null);
    	
    	if(mPopupWindow == null || !mPopupWindow.isShowing()){
	         mPopupWindow = new PopupWindow(mPopView, width,height);
	        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tr));
	        // context must be an Activity or the cast throws. The parent is looked up by id in its
	        // views.
	        mPopupWindow.showAtLocation((View) ((Activity) context)
	                .findViewById(parentViewResourceId), Gravity.CENTER, 0, 0);
	        // These flags are set after showing, so update() is what pushes them to the visible
	        // popup.
	        mPopupWindow.setFocusable(true);
	         mPopupWindow.setOutsideTouchable(true);
	        mPopupWindow.setAnimationStyle(valueStyle);
	        mPopupWindow.update();
    	}
        return mPopView;
    }
    public static View showPopupWindow(Context context, 
    		int contentViewResourceId,View parentView,
    		int width,int height,int valueStyle) {
    	View mPopView = LayoutInflater.from(context).inflate(contentViewResourceId,
    			null);
    	
    	if(mPopupWindow == null || !mPopupWindow.isShowing()){
	    	mPopupWindow = new PopupWindow(mPopView, width,height);
	    	mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tr));
	    	mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	    	mPopupWindow.setFocusable(true);
	    	mPopupWindow.setOutsideTouchable(true);
	    	mPopupWindow.setAnimationStyle(valueStyle);
	    	mPopupWindow.update();
    	}
    	return mPopView;
    }
    
    /**
     * popupWindow of menu
     * @param context which contains this view to popuped up
     * @param contentViewResourceId layout of the view to be popuped up
     * @param parentViewResourceId container view
     * @param width x offset of the popupWindow
     * @param height y offset of the popupWindow
     */
    public static View showPopupWindowDown_Menu(Context context, 
    		int contentViewResourceId,View parentViewResourceId,
    		int width,int height,int valueStyle) {
    	View mPopView = LayoutInflater.from(context).inflate(contentViewResourceId,
    			null);
		if(mPopupWindow == null || !mPopupWindow.isShowing()){
    	mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tr));
    	// Gravity 0 makes width and height x and y offsets, not a size. The popup wraps its
    	// content.
    	mPopupWindow.showAtLocation(parentViewResourceId, 0, width, height);
    	// Not focusable, so key input stays with the window underneath.
    	mPopupWindow.setFocusable(false);
    	mPopupWindow.setOutsideTouchable(false);
    	mPopupWindow.update();
    	}
    	return mPopView;
    }

    public static void dismiss() {
        // Does nothing when no popup exists or it is already gone.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static Boolean isShowing() {
        // False before any popup has been created.
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    /**
     * popupWindow shown over the decor view
     * @param context activity context
     * @param width width of popuped view
     * @param height height of popuped view
     * @param anim animation when popuped
     */
    public static View showDecorviewPopup(Context context,
            int contentViewResourceId, int width, int height, int anim) {
        View mPopView = LayoutInflater.from(context).inflate(contentViewResourceId,
                null);
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mPopupWindow = new PopupWindow(mPopView, width, height);
            mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tr));
            // Anchored on the decor view, so no parent id is needed.
            mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(anim);
            mPopupWindow.update();
        }
        return mPopView;
    }

    public static View showPopupWindow(Context context, Context context2,
            int contentViewResourceId, int parentViewResourceId, int width, int height,
            int valueStyle) {
        // The view and background come from context2, while context only builds the window.
        View mPopView = LayoutInflater.from(context2).inflate(contentViewResourceId, null);

		if(mPopupWindow == null || !mPopupWindow.isShowing()){
        
        mPopupWindow = new MyPopupWindow(context, mPopView, width, height);
        mPopupWindow.setBackgroundDrawable(context2.getResources().getDrawable(R.drawable.tr));
        // Here context2 must be an Activity.
        mPopupWindow.showAtLocation((View) ((Activity) context2)
                .findViewById(parentViewResourceId), Gravity.CENTER, 0, 0);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(valueStyle);
        mPopupWindow.update();
		}
        return mPopView;
    }

    
    public static View showPopupWindow(Context context, Context context2,
    		int contentViewResourceId, View parentView, int width, int height,
    		int valueStyle) {
    	View mPopView = LayoutInflater.from(context2).inflate(contentViewResourceId, null);

		if(mPopupWindow == null || !mPopupWindow.isShowing()){
    	
    	mPopupWindow = new MyPopupWindow(context, mPopView, width, height);
    	mPopupWindow.setBackgroundDrawable(context2.getResources().getDrawable(R.drawable.tr));
    	mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    	mPopupWindow.setFocusable(true);
    	mPopupWindow.setOutsideTouchable(true);
    	mPopupWindow.setAnimationStyle(valueStyle);
    	mPopupWindow.update();
		}
    	return mPopView;
    }
    
    public static View showPopupWindowDown_Menu(Context context, Context context2,
    		int contentViewResourceId, View parentViewResourceId, int width,
    		int height, int valueStyle) {
    	View mPopView = LayoutInflater.from(context2).inflate(contentViewResourceId,
    			null);
    	
		if(mPopupWindow == null || !mPopupWindow.isShowing()){
		
    	
    	mPopupWindow = new MyPopupWindow(context, mPopView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	mPopupWindow.setBackgroundDrawable(context2.getResources().getDrawable(R.drawable.tr));
    	mPopupWindow.showAtLocation(parentViewResourceId, 0, width, height);
    	mPopupWindow.setFocusable(false);
    	mPopupWindow.setOutsideTouchable(false);
    	mPopupWindow.update();
		}
    	return mPopView;
    }
    
    
    /**
     * Takes the window's context and the content view separately, so the two may come from
     * different contexts.
     */
    static class MyPopupWindow extends PopupWindow {


    	public MyPopupWindow(Context context, View contentView,int w,int h) {
    		super(context);
    		setContentView(contentView);
    		setWidth(w);
    		setHeight(h);
    	}
    }
}
