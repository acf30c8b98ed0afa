/*
 * Custom view that draws an outlined rounded rectangle with one horizontally and vertically
 * centered label, both in the same color. The label starts as a string resource and is replaced
 * through setText, which invalidates to trigger a redraw. onDraw paints the outline first and the
 * text on top, and both take their positions from the measured width and height.
 */
package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zenverex.bigeyes.R;

public class DownloadStatsusButton extends View {

    private RectF mBackgroundBounds;

    private Paint mBackgroundPaint;
    private volatile Paint mTextPaint;

    private int mState;
    private CharSequence mCurrentText;

    private int colorStyle = 0xff16B0CC;

    /**
     * Corner radius in pixels; a value of 0 makes drawBackground use half the measured height
     * instead, giving fully rounded ends.
     */
    private float mButtonRadius = 5f;

    public DownloadStatsusButton(Context context) {
        this(context, null);
    }

    public DownloadStatsusButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadStatsusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setText(CharSequence str) {
        mCurrentText = str;
        invalidate();
    }

    private void init() {
        mCurrentText = getContext().getString(R.string.downlaod);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        // The 3 px stroke is centered on the outline, which is why drawBackground insets the
        // rectangle by 2 px so the stroke stays inside the view.
        mBackgroundPaint.setStrokeWidth(3f);
        mBackgroundPaint.setColor(colorStyle);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(25f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Renders the view in a software layer; the version check skips the call below
            // HONEYCOMB, where setLayerType does not exist.
            setLayerType(LAYER_TYPE_SOFTWARE, mTextPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawTextAbove(canvas);

    }


    private void drawTextAbove(Canvas canvas) {

        // Baseline that centers the text vertically by placing the midpoint of ascent and descent
        // at half the height: height 100, ascent -24 and descent 6 give 50 - (3 - 12) = 59. Half
        // the height uses integer division.
        float y = (canvas.getHeight() / 2) - ((mTextPaint.descent() / 2) + (mTextPaint.ascent() / 2));
        // A null label becomes empty text, so measuring and drawing always get a string.
        if (mCurrentText == null) {
            mCurrentText = "";
        }
        float textWidth = mTextPaint.measureText(mCurrentText.toString());
        mTextPaint.setShader(null);
        mTextPaint.setColor(colorStyle);
        // Left edge that centers the measured text: width 200 and text width 80 put it at 60.
        canvas.drawText(mCurrentText.toString(), (getMeasuredWidth() - textWidth) / 2, y, mTextPaint);

    }

    private void drawBackground(Canvas canvas) {

        // A new RectF is built on each draw; the 2 px inset on every side keeps the stroke inside
        // the bounds.
        mBackgroundBounds = new RectF();


        if (mButtonRadius == 0) {
            mButtonRadius = getMeasuredHeight() / 2;
        }
        mBackgroundBounds.left = 2;
        mBackgroundBounds.top = 2;
        mBackgroundBounds.right = getMeasuredWidth() - 2;
        mBackgroundBounds.bottom = getMeasuredHeight() - 2;
        canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
    }


}
