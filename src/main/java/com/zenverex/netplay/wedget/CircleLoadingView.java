/*
 * Draws a loading indicator: a centered background, a logo raised slightly above center, countdown
 * text under the logo, and an outer ring that spins while loading. The three images come from
 * default drawables at construction or from setTBitmap. onDraw advances the rotation and, when
 * reverse timing is on, a once-per-second countdown. It keeps calling invalidate while loading is
 * true, so frames continue until setSearching(false) or the countdown reaches zero.
 */
package com.zenverex.netplay.wedget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zenverex.netplay.R;

public class CircleLoadingView extends RelativeLayout {
    public Context context;

    private Bitmap centerBitmap;
    private Bitmap logoBitmap;
    private Bitmap outsideBitmap;

    /**
     * Ring angle in degrees, grown each loading frame and reset to 0 by setSearching.
     */
    private float offsetArgs = 0;
    private boolean isLoading = true;
    /**
     * Countdown shown in the text, starting at 40 and reset to 40 by setSearching.
     */
    private int timer = 40;
    /**
     * Epoch second of the last countdown step; starting at 0 makes the first reverse-timed frame
     * step at once.
     */
    private Long time1 = 0L;
    private boolean isReverseTime = false;

    /**
     * Default images in the order initBitmap and setTBitmap expect: background, logo, outer ring.
     */
    private static int[] sBimapArray = new int[]{
            R.drawable.content_scanning_four,
            R.drawable.content_scanning_one,
            R.drawable.content_scanning_three};

    public CircleLoadingView(Context context) {
        super(context);
        this.context = context;
        initBitmap();
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBitmap();
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBitmap();
    }

    public boolean isSearching() {
        return isLoading;
    }

    public int[] getDBitmap() {
        return sBimapArray;
    }

    /**
     * Resets rotation and countdown, then redraws. time1 is not reset, so the next step comes as
     * soon as the clock second differs from the last recorded one.
     */
    public void setSearching(boolean isSearching) {
        isLoading = isSearching;
        offsetArgs = 0;
        timer = 40;
        CircleLoadingView.this.invalidate();
    }

    /**
     * Uses indices 0, 1 and 2 as background, logo and ring, so the array needs at least three
     * entries. It does not trigger a redraw itself.
     */
    public void setTBitmap(int fourBitmaps[]) {
        centerBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), fourBitmaps[0]));
        logoBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), fourBitmaps[1]));
        outsideBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), fourBitmaps[2]));
    }

    public void setIsReverseTime(boolean isReverseTime) {
        this.isReverseTime = isReverseTime;
    }

    /**
     * Each image is decoded only while its field is still null.
     */
    private void initBitmap() {
        if (centerBitmap == null)
            centerBitmap =
                    Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                            sBimapArray[0]));
        if (logoBitmap == null)
            logoBitmap =
                    Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                            sBimapArray[1]));
        if (outsideBitmap == null) {
            outsideBitmap =
                    Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
                            sBimapArray[2]));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(centerBitmap, getWidth() / 2 - centerBitmap.getWidth() / 2, getHeight() / 2 - centerBitmap.getHeight() / 2, null);
        // The logo is centered, then lifted by one eighth of the background height; with a 240 px
        // background it sits 30 px above center.
        canvas.drawBitmap(logoBitmap, getWidth() / 2 - logoBitmap.getWidth() / 2, getHeight() / 2 - logoBitmap.getHeight() / 2 - centerBitmap.getHeight() / 8, null);

        Paint paintText = new Paint();
        paintText.setColor(0xFF8E8EED);
        paintText.setTextSize(30);
        paintText.setAntiAlias(true);

        float xl = getWidth() / 2 - paintText.measureText(context.getString(R.string.search_reverse_time, timer)) / 2;
        // The text baseline is the logo's bottom edge: the raised logo top plus the logo height.
        float yl = getHeight() / 2 - logoBitmap.getHeight() / 2 - centerBitmap.getHeight() / 8 + logoBitmap.getHeight();

        canvas.drawText(context.getString(R.string.search_reverse_time, timer), xl, yl, paintText);
        if (isLoading) {
            canvas.save();// 保存当前画布状态

            Rect rMoon = new Rect(getWidth() / 2 - outsideBitmap.getWidth() / 2, getHeight() / 2 - outsideBitmap.getHeight() / 2,
                    getWidth() / 2 - outsideBitmap.getWidth() / 2 + outsideBitmap.getWidth(), getHeight() / 2 - outsideBitmap.getHeight() / 2 + outsideBitmap.getHeight());// Rect(int left, int top, int right, int bottom)

            // Rotation is about the view center, and the save/restore pair keeps it from turning
            // the later countdown text.
            canvas.rotate(offsetArgs, getWidth() / 2, getHeight() / 2);

            canvas.drawBitmap(outsideBitmap, null, rMoon, null);

            // Three degrees per frame, so one full turn takes 120 frames.
            offsetArgs += 3;

            canvas.restore();// 恢复

            if (isReverseTime) {
                // 每过一秒倒计时减一
                Long time = System.currentTimeMillis() / 1000;
                // With 40 on the timer, the first frame drops it to 39 and each frame in a new
                // second drops it by one more, so zero comes about 39 seconds later. Frames within
                // the same second leave it unchanged.
                if (time1 - time != 0) {
                    timer--;
                    time1 = System.currentTimeMillis() / 1000;
                }
                // At zero loading turns off, so the check below skips invalidate and the next
                // redraw shows the ring unrotated.
                if (timer == 0) {
                    isLoading = false;
                }
                canvas.drawText(context.getString(R.string.search_reverse_time, timer), xl, yl, paintText);
            }
        }
        else {
            // 画图，绘制定位按钮，这是不需要旋转的
            float xo = getWidth() / 2 - outsideBitmap.getWidth() / 2;
            float yo = getHeight() / 2 - outsideBitmap.getHeight() / 2;
            canvas.drawBitmap(outsideBitmap, xo, yo, null);
        }

        if (isLoading) {
            // 再次绘制
            invalidate();
        }
    }

    /**
     * Down, move and up are consumed with no action; every other action goes to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The hit box is a logo-sized rectangle centered on the view center, not at the raised logo
     * position. A touch inside it flips the searching state through setSearching.
     */
    private void handleActionDownEvenet(MotionEvent event) {
        RectF rectF = new RectF(getWidth() / 2 - logoBitmap.getWidth() / 2, getHeight() / 2 - logoBitmap.getHeight() / 2,
                getWidth() / 2 + logoBitmap.getWidth() / 2, getHeight() / 2 + logoBitmap.getHeight() / 2);
        if (rectF.contains(event.getX(), event.getY())) {

            if (!isSearching()) {
                setSearching(true);
            } else {
                setSearching(false);
            }
        }
    }

}
