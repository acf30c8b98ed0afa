package com.xj.prirofen.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that shows how far a trigger or d-pad direction is pushed: the value's magnitude (0..1)
 * fills the bar, and the bar turns blue while the button is pressed.
 */
public class Trigger extends View {

    private Paint mPaint;
    private float mValue;

    public Trigger(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * value is -1..1 for the hat axes and 0..1 for the triggers; only its magnitude is drawn.
     */
    public void setTriggerValue(float value) {
        mValue = Math.min(1f, Math.abs(value));
        invalidate();
    }

    public float getTriggerValue() {
        return mValue;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(isPressed() ? Color.BLUE : Color.RED);
        canvas.drawRect(0, getHeight() * (1f - mValue), getWidth(), getHeight(), mPaint);
    }
}
