package com.zenverex.util;

import android.app.Activity;
import android.content.Context;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.net.HttpResponseCallback;
import com.zenverex.bigeyes.models.entitys.UpdateApk;
import com.zenverex.bigeyes.ui.dialog.UpdateApkDialog;
import com.zenverex.sdk.appstore.API;
import com.zenverex.sdk.utils.LiushenUtil;
import com.zenverex.sdk.utils.MyToast;

/**
 * Asks the update server whether a newer version of the app exists and offers it in
 * UpdateApkDialog, which downloads it.
 */
public class UpdateApkUtils {

    private Context mContext;

    public UpdateApkUtils(Context context) {
        mContext = context;
    }

    /**
     * @param showResult true when the user asked: then "no newer version" and a failed check are
     *                   said too; the start-up check stays silent about them
     */
    public void CheckUpdate(final boolean showResult) {
        API.checkUpdate(mContext, new HttpResponseCallback<UpdateApk>() {
            @Override
            public void onSuccessful(UpdateApk data) {
                if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                    return;
                }
                String current = LiushenUtil.getVersionName(mContext, mContext.getPackageName());
                if (data != null && data.getPath() != null && data.getPath().length() > 0
                        && compareVersion(data.getNew_version(), current) > 0) {
                    // a forced update cannot be put off
                    new UpdateApkDialog(mContext, data.getForce() != 1, data).show();
                } else if (showResult) {
                    MyToast.showToast(mContext, R.string.downloads_update_none);
                }
            }

            @Override
            public void onFailed(Exception e, int code) {
                if (showResult) {
                    MyToast.showToast(mContext, R.string.downloads_update_failed);
                }
            }
        });
    }

    /**
     * Compares dotted version names number by number ("1.10" is newer than "1.9").
     */
    static int compareVersion(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? leadingNumber(x[i]) : 0;
            int n = i < y.length ? leadingNumber(y[i]) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, Math.min(i, 9)));
    }
}
