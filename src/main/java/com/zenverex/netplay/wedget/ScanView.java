/*
 * Draws a radar-style scan: a background sized to the view, a sweep wedge rotating about the
 * center while searching, and a dot layer and a logo on top. Images are decoded and scaled in
 * onMeasure, so the view must be measured before it draws. While searching, onDraw advances the
 * sweep, optionally counts down once per second, reports the count to an onTimeReverseListener and
 * keeps invalidating. The loop ends on setSearching(false) or when the countdown hits zero.
 */
package com.zenverex.netplay.wedget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenverex.emu.utils.BitmapUtil;
import com.zenverex.netplay.R;

public class ScanView extends RelativeLayout{
    public Context context;

    private Bitmap bgBitmap;
    private Bitmap logoBitmap;
    private Bitmap scanBitmap;
    private Bitmap potBitmap;

    /**
     * Sweep angle in degrees, grown by 3 per searching frame and reset by setSearching.
     */
    private float offsetArgs = 0;
    private boolean isSearching = false;
    private int timer = 40;
    /**
     * Epoch second of the last countdown step; the 0 start makes the first reverse-timed frame
     * step immediately.
     */
    private Long time1 = 0L;
    private boolean isReverseTime = false;
    /**
     * Measured size, set in onMeasure just before initBitmap scales the images to it.
     */
    private int width;
    private int height;

    private onTimeReverseListener mReverseListener;

    /**
     * onTimeReverse gets the current countdown on every reverse-timed frame, not only when it
     * changes. onSearchAgain fires when a touch restarts searching.
     */
    public interface onTimeReverseListener{
        void onTimeReverse(int time);
        void onSearchAgain();
    }
    /**
     * Order used by initBitmap: background, logo, sweep, dots.
     */
    private static int[] fbimapArray = new int[] {R.drawable.content_scanning_four,
            R.drawable.battle_content_scanning_fist,
            R.drawable.content_scanning_three,
            R.drawable.content_scanning_two};
    public ScanView(Context context) {
        super(context);
        this.context=context;
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;

    }

    public void setReverseListener(onTimeReverseListener reverseListener){
        this.mReverseListener =reverseListener;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public int[] getDBitmap() {
        return fbimapArray;
    }

    /**
     * Restarts the sweep angle and sets the countdown back to 40; time1 keeps its old second.
     */
    public void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
        offsetArgs = 0;
        timer = 40;
        ScanView.this.invalidate();
    }

    public void setIsReverseTime(boolean isReverseTime){
        this.isReverseTime = isReverseTime;
    }

    // 按视图尺寸缩放各图片，logo按背景图的缩放比例缩放
    private void initBitmap(){
        // The ratios stay 1 when the background already exists, so a logo decoded later is used at
        // its natural size.
        float radioW = 1, radioH = 1;
        if(bgBitmap ==null){
            Bitmap temp = BitmapFactory.decodeResource(context.getResources(),fbimapArray[0]);
            // Ratio of the background's natural size to the view. A 600 px wide image in a 300 px
            // view gives 2, and the logo is then shrunk by the same factor.
            radioW = temp.getWidth() / (float)width;
            radioH = temp.getHeight() / (float)height;
            bgBitmap = BitmapUtil.zoomBitmap(temp, width, height,true);
        }
        if(logoBitmap ==null){
            Bitmap temp = BitmapFactory.decodeResource(context.getResources(), fbimapArray[1]);
            // These locals shadow the fields only inside this block; the sweep and dot images
            // below use the view size.
            int width = (int) (temp.getWidth() / radioW);
            int height = (int) (temp.getHeight() / radioH);
            logoBitmap = BitmapUtil.zoomBitmap(temp, width, height,true);
        }
        if(scanBitmap ==null){
            Bitmap temp = BitmapFactory.decodeResource(context.getResources(),fbimapArray[2]);
            // The sweep is three sevenths of the view, e.g. 300 px for a 700 px wide view.
            scanBitmap = BitmapUtil.zoomBitmap(temp, width*3/7, height*3/7,true);
        }
        if(potBitmap ==null) {
            Bitmap temp =  BitmapFactory.decodeResource(context.getResources(),fbimapArray[3]);
            potBitmap = BitmapUtil.zoomBitmap(temp, width, height,true);
        }
    }

    /**
     * Because of the null checks, images are scaled only at the first measure; later size changes
     * keep that first scale.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        initBitmap();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgBitmap, getWidth()/2  - bgBitmap.getWidth()/2, getHeight()/2 - bgBitmap.getHeight()/2, null);

        if (isSearching) {

            canvas.save();// 保存当前画布状态

            // The rectangle spans the sweep's size leftward and downward from the center. The
            // wedge's corner sits on the rotation center, so it sweeps a full circle as the angle
            // grows.
            Rect rMoon = new Rect(getWidth()/2 - scanBitmap.getWidth() ,
                    getHeight()/2 , getWidth()/2 , getHeight()/2 +scanBitmap.getHeight());// Rect(int left, int top, int right, int bottom)
            canvas.rotate(offsetArgs, getWidth()/2 , getHeight()/2);
            canvas.drawBitmap(scanBitmap,null, rMoon, null);
            offsetArgs += 3;
            // 重置，恢复刚才保存的时画布状态
            canvas.restore();

            // Dots and logo are drawn after restore, so they stay unrotated above the sweep.
            canvas.drawBitmap(potBitmap, getWidth()/2 - potBitmap.getWidth()/2, getHeight()/2 - potBitmap.getHeight()/2, null);

            canvas.drawBitmap(logoBitmap, getWidth()/2 - logoBitmap.getWidth()/2, getHeight() /2 - logoBitmap.getHeight() /2, null);

            if(isReverseTime) {
                // 每过一秒倒计时减一
                Long time = System.currentTimeMillis() / 1000;
                // Same stepping as the other loading view: 40 falls to 39 on the first frame, then
                // by one for each new second.
                if (time1 - time != 0) {
                    timer--;
                    time1 = System.currentTimeMillis() / 1000;
                }
                if (timer == 0) {
                    isSearching = false;
                }
                // Called on every reverse-timed frame, including the one that reaches zero.
                if (mReverseListener != null) {

                    mReverseListener.onTimeReverse(timer);
                }
            }
        }else{
            canvas.drawBitmap(potBitmap, getWidth()/2 - potBitmap.getWidth()/2, getHeight()/2 - potBitmap.getHeight()/2, null);
            canvas.drawBitmap(logoBitmap, getWidth()/2 - logoBitmap.getWidth()/2, getHeight() /2 - logoBitmap.getHeight()/2, null);
        }

        if (isSearching) {
            // 再次绘制
            invalidate();
        }
    }
    /**
     * A touch inside a logo-sized rectangle centered on the view restarts searching only when it
     * is stopped, then notifies the listener. Touches while searching do nothing.
     */
    private void handleActionDownEvenet(MotionEvent event) {
        RectF rectF = new RectF(getWidth() / 2 - logoBitmap.getWidth() / 2, getHeight() / 2 - logoBitmap.getHeight() / 2,
                getWidth() / 2 + logoBitmap.getWidth() / 2, getHeight() / 2 + logoBitmap.getHeight() / 2);
        if (rectF.contains(event.getX(), event.getY())) {
            if (!isSearching()) {
                setSearching(true);
                if(mReverseListener != null){
                    mReverseListener.onSearchAgain();
                }
            }
        }
    }

}
