/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.authorize.AuthorizeAdapter, the hook through which
 * an app restyles the SDK's authorization page. The stand-in SDK never opens an authorization page
 * (OnekeyShare shares without one), so nothing calls onCreate here.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    private Activity activity;
    private TitleLayout titleLayout;
    private boolean popUpAnimation = true;

    public void onCreate() {
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public void disablePopUpAnimation() {
        popUpAnimation = false;
    }
}
