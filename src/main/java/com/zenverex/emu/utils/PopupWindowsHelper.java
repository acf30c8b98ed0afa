/*
 * Shows one PopupWindow at a time through the shared static mPopupWindow. Each show method
 * inflates the layout, and only when no popup is showing does it build a new focusable,
 * outside-touchable window. That window is centered on a view, dropped below a view, or centered
 * on the activity's decor view. The inflated view is always returned, but if a popup was already
 * showing, that view is attached to no window. mContext must be an Activity, because it is cast
 * for the anchor lookup.
 */
package com.zenverex.emu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowsHelper {
    /**
     * The last popup created by any show method; it is replaced only after the previous one stops
     * showing.
     */
    public static PopupWindow mPopupWindow;

    /**
     * Delegates with animation style 0.
     */
    public static View showPopupWindow(final Context mContext, int layout,int parent,int wight,int hight) {
        return showPopupWindow(mContext, layout, parent, wight, hight, 0);
    }

    public static View showPopupWindow(final Context mContext, int layout,int parent,int wight,int hight,int style) {
        LayoutInflater inflater =
                LayoutInflater.from(mContext);
        // Inflated with a null parent, so the root's layout params are not applied; the window
        // size comes only from wight and hight.
        View popupWindow = inflater.inflate(layout, null);
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            // 创建PopupWindow实例
            mPopupWindow = new PopupWindow(popupWindow, wight, hight);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 显示PopupWindow
            mPopupWindow.showAtLocation((View) ((Activity) mContext).findViewById(parent), Gravity.CENTER, 0, 0);
            // 设置pop可聚焦
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(style);
            // update() applies the focusable, outside-touch and animation settings, which were
            // made after showing, to the window already on screen.
            mPopupWindow.update();
        }

        return popupWindow;
    }

    public static View showPopupWindowDown(final Context mContext, int layout, int parent, int wight,int hight,int style) {
        LayoutInflater inflater =
                LayoutInflater.from(mContext);
        View popupWindow = inflater.inflate(layout, null);
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            // 创建PopupWindow实例
            mPopupWindow = new PopupWindow(popupWindow, wight, hight);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 显示PopupWindow
            mPopupWindow.showAsDropDown(((Activity) mContext).findViewById(parent), 0, 0);   // 底部模式
            // 设置pop可聚焦
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(style);
            mPopupWindow.update();
        }

        return popupWindow;
    }

    public static void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    public static Boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Centers on the decor view, so no parent view id is needed.
     */
    public static View showDecorviewPopup(final Context mContext, int layout, int wight, int hight, int style) {
        LayoutInflater inflater =
                LayoutInflater.from(mContext);
        View popupWindow = inflater.inflate(layout, null);
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            // 创建PopupWindow实例
            mPopupWindow = new PopupWindow(popupWindow, wight, hight);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 显示PopupWindow
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // 设置pop可聚焦
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(style);
            mPopupWindow.update();
        }

        return popupWindow;
    }
}
