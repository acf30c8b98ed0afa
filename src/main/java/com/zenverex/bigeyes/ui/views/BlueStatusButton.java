/*
 * Status button holding a connection icon that slides 56 dp to the left out of view and back. Each
 * click re-arms a 3 second timer on a main-thread handler whose message slides the button out. A
 * click while it is out only slides it back in; the caller's listener runs only when it is already
 * in. setConnectStatus swaps the icon and cancels a pending auto-hide.
 */
package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenverex.bigeyes.R;
import com.zenverex.util.DensityUtil;

public class BlueStatusButton extends RelativeLayout {


    private View.OnClickListener clickListener;
    private ImageView imgConnectStatus;
    /**
     * True while shown; starts true because the view begins in place, and decides which animation
     * a click or the timer may start.
     */
    private boolean isIn = true;

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 999) {
                out();
            }
        }
    };

    /**
     * Both animations run 300 ms and keep their end state through fillAfter, so the view stays
     * shifted after sliding out; field initializers run after the super constructor, so getContext
     * is available here.
     */
    Animation in = new TranslateAnimation(DensityUtil.dip2px(getContext(), -56), 0, 0, 0);
    Animation out;

    {
        in.setDuration(300);
        in.setFillAfter(true);

        out = new TranslateAnimation(0, DensityUtil.dip2px(getContext(), -56), 0, 0);
        out.setDuration(300);
        out.setFillAfter(true);
    }

    public BlueStatusButton(Context context) {
        this(context, null);
    }

    public BlueStatusButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlueStatusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers the internal handler with the View itself; the overridden setOnClickListener
        // only stores the caller's listener for this handler to call.
        super.setOnClickListener(v -> {
            // Removing before sending keeps a single pending hide, so the 3 seconds count from the
            // latest click.
            handler.removeMessages(999);
            handler.sendEmptyMessageDelayed(999, 3000);
            if (!isIn) {
                in();
            } else {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void in() {
        if (!isIn) {
            startAnimation(in);
        }
        // Calling in while already shown starts no animation, so repeated calls never restart the
        // slide.
        isIn = true;

    }

    public void out() {
        if (isIn) {
            startAnimation(out);
            isIn = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The icon child is looked up after inflation, so setConnectStatus needs a layout
        // containing that id.
        imgConnectStatus = (ImageView) findViewById(R.id.imgConnectStatus);
    }

    public void setConnectStatus(boolean flag) {
        handler.removeMessages(999);
        if (flag) {
            imgConnectStatus.setImageResource(R.mipmap.home_icon_connected);
        } else {
            imgConnectStatus.setImageResource(R.mipmap.home_icon_notconnection);
        }
    }
}
