/*
 * Builds share requests for QQ, QZone and WeChat from a local image path, a title, a summary and a
 * target link. The constructor creates the Tencent and WeChat handles once. The shareToQQ and
 * shareToQzone overloads fill a Bundle and pass it to doShareToQQ or doShareToQzone, which post
 * the SDK call to the main thread. The WeChat methods decode the image, attach a scaled thumbnail
 * and send the request directly. The static helpers compress a bitmap into a small JPEG file and
 * decode a local image at reduced size.
 */
package com.zenverex.emu.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * share to
 * qq
 * qzone
 * wxfriends
 * wxcircle
 */
public class BattleGameShareUtils {
    /**
     * Edge, in pixels, of the square thumbnail used for webpage shares; any source aspect ratio is
     * squashed to 50 by 50.
     */
    private static final int THUMB_SIZE = 50;
    /**
     * Height and width of the 90 by 60 thumbnail used by the two image shares, shareToWeiXin and
     * shareToFriends.
     */
    private static final int THUMB_SIZE_FBA_HEIGHT = 60;
    private static final int THUMB_SIZE_FBA_WIDTH = 90;

    public Activity mContext;
    public IWXAPI api;
    public Tencent mTencent;

    /**
     * Both SDK handles are created here, so every share method expects mTencent and api to exist,
     * and the WeChat app is registered before any sendReq.
     */
    public BattleGameShareUtils(Activity context) {
        this.mContext = context;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void shareToQQ(String localUrl, String content, String title, String target_url) {
        final Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", target_url);
        params.putString("summary", content);
        // localUrl must be non-null, because toString is called on it before the Bundle is passed
        // on.
        params.putString("imageLocalUrl", localUrl.toString());
        params.putString("appName", mContext.getString(R.string.share_title_name));
        params.putInt("req_type", 1);
        doShareToQQ(params);
    }

    public void shareToQQ(String localUrl, String content, String title, Long fightserial, String Uid) {
        final Bundle params = new Bundle();
        // The title comes from a string resource, and the link joins the serial and the user id
        // with a hyphen, so serial 42 and uid abc give share/42-abc.
        params.putString("title", mContext.getString(R.string.share_game_name));
        params.putString("targetUrl", "http://www.share-host.example/share/" + fightserial + "-" + Uid);
        params.putString("summary", content);
        params.putString("imageLocalUrl", localUrl.toString());
        params.putString("appName", mContext.getString(R.string.share_title_name));
        params.putInt("req_type", 1);
        doShareToQQ(params);
    }

    public void shareToQQ(String localUrl, String content, String title, String gameid, String Uid) {
        final Bundle params = new Bundle();
        params.putString("title", title);
        // This link nests the user id under the game id with an f_ prefix, so game g1 and user abc
        // give share/g1/f_abc.
        params.putString("targetUrl", "http://www.share-host.example/share/" + gameid + "/f_" + Uid);
        params.putString("summary", content);
        params.putString("imageLocalUrl", localUrl.toString());
        params.putString("appName", mContext.getString(R.string.share_title_name));
        params.putInt("req_type", 1);
        doShareToQQ(params);
    }

    //qzone
    public void shareToQzone(String localUrl, String content, String title, String target_url) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", target_url);
        // QZone takes its images as a list rather than a single string, so the one local path is
        // wrapped in a one-element ArrayList.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(localUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params);
    }

    public void shareToQzone(String localUrl, String content, String title, Long fightserial, String Uid) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mContext.getString(R.string.share_game_name));
        params.putString("summary", content);
        params.putString("targetUrl", "http://www.share-host.example/share/" + fightserial + "-" + Uid);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(localUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params);
    }

    public void shareToQzone(String localUrl, String content, String title, String gameid, String Uid) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", "http://www.share-host.example/share/" + gameid + "/f_" + Uid);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(localUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        doShareToQzone(params);
    }

    /**
     * Compresses bmp to JPEG, writes it to file and returns the file's absolute path, even when
     * the write failed, because write and close errors are only printed.
     */
    public static String compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 from 80 while the output is over 30 KB, and the loop stops once
        // quality reaches 0. Integer division lets up to 31743 bytes pass. For example, 45 KB at
        // 80, 35 KB at 70 and 28 KB at 60 ends at quality 60.
        while (baos.toByteArray().length / 1024 > 30 && options > 0) {
            // reset empties the buffer, so each attempt measures only its own output instead of
            // adding to the previous one.
            baos.reset();
            options -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Raises the sample factor in steps of one until the width fits, then keeps raising it until
     * the height fits; the width result carries into the height loop, so the stricter bound wins.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For a 1000 by 600 image and a 300 by 300 request, width needs 4 (1000/3 is 333, 1000/4
        // is 250), and 600/4 is already 150, so the result is 4; a request of 0 runs the loop
        // until the quotient reaches 0.
        while (width / inSampleSize > reqWidth) {
            inSampleSize++;
        }
        while (height / inSampleSize > reqHeight) {
            inSampleSize++;
        }
        // BitmapFactory rounds sample sizes that are not powers of two down, so the decoded image
        // can still be larger than requested.
        return inSampleSize;
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url, int width, int height) {
        // Returns null for a null or empty path, a missing file, or a decode that throws;
        // otherwise it returns the downsampled bitmap, which is also null if the file cannot be
        // decoded as an image.
        Bitmap bitmap = null;
        if (url == null || "".equals(url))
            return bitmap;
        File file = new File(url);
        if (file.exists()) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions into options and allocates no pixels,
                // so the sample size can be worked out before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, options);
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(url, options);
            } catch (Exception e) {
                LogUtil.i("sharelog", "Exception" + e.getMessage() + e.toString());
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * @param url 图片本地存储路径
     */
    public void shareWeiXinWebView(String url, String description, String title, Boolean isToWeiXin, String target_url) {

        // A missing file shows a long toast with the path and stops; a file that exists but fails
        // to decode returns below without any message.
        File file = new File(url);
        if (!file.exists()) {
            String tip = mContext.getString(R.string.send_img_file_not_exist);
            Toast.makeText(mContext, tip + " path = " + url, Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = target_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeFile(url);
        if (bmp == null)
            return;
        // The thumbnail is fixed at 50 by 50 and the full bitmap is then recycled, so bmp must not
        // be used after this point.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isToWeiXin true sends to a single chat session and false sends to the timeline; the
        // Boolean is unboxed here, so a null value would throw.
        req.scene = isToWeiXin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public void shareWeiXinWebView(String url, String description, String title, Boolean isToWeiXin, Long fightserial, String Uid) {

        File file = new File(url);
        if (!file.exists()) {
            String tip = mContext.getString(R.string.send_img_file_not_exist);
            Toast.makeText(mContext, tip + " path = " + url, Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share-host.example/share/" + fightserial + "-" + Uid;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Chat shares take their title from the resource string, while timeline shares use the
        // description as the title.
        String title1 = mContext.getString(R.string.share_game_name);
        msg.title = title1;
        if (!isToWeiXin)
            msg.title = description;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeFile(url);
        if (bmp == null)
            return;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isToWeiXin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public void shareWeiXinWebView(String url, String description, String title, Boolean isToWeiXin, String gameid, String Uid) {

        File file = new File(url);
        if (!file.exists()) {
            String tip = mContext.getString(R.string.send_img_file_not_exist);
            Toast.makeText(mContext, tip + " path = " + url, Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.share-host.example/share/" + gameid + "/f_" + Uid;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeFile(url);
        if (bmp == null)
            return;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isToWeiXin ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * @param localUrl 图片本地存储路径
     * @param title
     */
    public void shareToWeiXin(String localUrl, String title) {

        File file = new File(localUrl);
        if (!file.exists()) {
            String tip = mContext.getString(R.string.send_img_file_not_exist);
            Toast.makeText(mContext, tip + " path = " + localUrl, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(localUrl);
        if (bmp == null)
            return;
        LogUtil.i("sharelog", "sharepath----------" + localUrl);
        // This share passes the decoded bitmap itself as the image, whereas shareToFriends passes
        // the file path and decodes only for the thumbnail.
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.mediaObject = imgObj;

        // Image shares use the 90 by 60 thumbnail instead of the square one, and this method
        // always targets the chat session.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_FBA_WIDTH, THUMB_SIZE_FBA_HEIGHT, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareToFriends(String localUrl, String title) {

        File file = new File(localUrl);
        if (!file.exists()) {
            String tip = mContext.getString(R.string.send_img_file_not_exist);
            Toast.makeText(mContext, tip + " path = " + localUrl, Toast.LENGTH_LONG).show();
            return;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(localUrl);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = title;

        Bitmap bmp = BitmapFactory.decodeFile(localUrl);
        if (bmp == null)
            return;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_FBA_WIDTH, THUMB_SIZE_FBA_HEIGHT, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // shareToFriends always targets the timeline, the counterpart of shareToWeiXin's chat
        // session.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Only errors reach the user, as a toast with the SDK's message; cancel and completion show
     * nothing.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(mContext, "onError: " + e.errorMessage, "e");
        }
    };

    /**
     * 用异步方式启动分享
     */
    private void doShareToQQ(final Bundle params) {
        // QQ分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // The call runs from a task posted to the main-thread handler, so the share
                // methods may be called from any thread and return before the share starts;
                // mTencent is checked again when the task runs.
                if (null != mTencent) {
                    mTencent.shareToQQ(mContext, params, qqShareListener);
                }
            }
        });
    }

    IUiListener qZoneShareListener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {
            Util.toastMessage(mContext, "onError: " + e.errorMessage, "e");
        }

        @Override
        public void onComplete(Object response) {
        }
    };

    /**
     * 用异步方式启动分享
     */
    private void doShareToQzone(final Bundle params) {
        // QZone分享要在主线程做
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Uses the same main-thread posting as doShareToQQ, with the QZone listener
                // receiving any errors.
                if (null != mTencent) {
                    mTencent.shareToQzone(mContext, params, qZoneShareListener);
                }
            }
        });
    }

    /**
     * A transaction id is the type prefix followed by the current time in milliseconds, such as
     * img followed by those digits. A null type gives only the digits, and two requests of one
     * type in the same millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
