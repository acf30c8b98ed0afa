/*
 * A joystick view that draws a gray base circle with a smaller knob on top. The knob follows touch
 * but stays inside the base, and it returns to the centre on release. setPos can also place the
 * knob from outside. Knob colour follows the pressed state. All geometry is fixed on the first
 * measure and shared by drawing, touch and setPos.
 */
package com.xj.prirofen.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 使用方法：设置外部坐标，其中x 和 y 取值为 -1 -- 1
 */
public class JoyStick extends View {

    private Paint mPaint;

    private int mRockerX;
    private int mRockerY;
    private int mRockerR;

    private int mCircleX;
    private int mCircleY;
    private int mCircleR;

    private int mWidth;

    public JoyStick(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoyStick(Context context) {
        this(context, null);
    }

    public JoyStick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * The view is redrawn right away because onDraw picks the knob colour from isPressed().
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Geometry is computed only on the first measure, and later measures keep it. The width is
        // used for both axes. For example, width 300 gives a centre of (150,150), a base radius of
        // 100 and a knob radius of 50.
        if (mWidth == 0) {
            mWidth = width;

            mCircleX = width / 2;
            mCircleY = width / 2;

            mRockerX = mCircleX;
            mRockerY = mCircleY;

            mCircleR = width / 3;
            mRockerR = width / 6;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // 画实心圆
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(mCircleX, mCircleY, mCircleR, mPaint);

        if (isPressed()) {
            mPaint.setColor(Color.BLUE);
        } else {
            mPaint.setColor(Color.RED);
        }
        canvas.drawCircle(mRockerX, mRockerY, mRockerR, mPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float xd = event.getX() - mCircleX;
            float yd = event.getY() - mCircleY;
            float xd2 = (float) Math.pow(xd, 2);
            float yd2 = (float) Math.pow(yd, 2);
            float ed2 = xd2 + yd2;
            float ed = (float) Math.sqrt(ed2);

            // A touch beyond the base is clamped to the rim at the same angle. For example, a
            // touch at (150,0) gives xd=0 and yd=-150, so a=acos(0)=π/2. Since yd<0, a becomes
            // 3π/2, which places the knob at (150,50).
            if (ed > mCircleR) {  //摇杆超出圈了
                double a = Math.acos(xd / ed);
                // acos only gives angles from 0 to π, so a point above the centre is mirrored to
                // the matching angle above π.
                if (yd < 0) {
                    a = Math.PI * 2 - a;
                }
                mRockerX = (int) (mCircleR * Math.cos(a) + mCircleX);
                mRockerY = (int) (mCircleR * Math.sin(a) + mCircleY);
            } else {
                mRockerX = (int) event.getX();
                mRockerY = (int) event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mRockerX = mCircleX;
            mRockerY = mCircleY;
        }
        invalidate();
        // Returning true keeps the view receiving the MOVE and UP events of the same gesture.
        return true;
    }

    public void setPos(float x, float y) {
        // Inputs are scaled by the base radius and not clamped. For example, x=1 and y=-1 with
        // radius 100 and centre (150,150) give (250,50). Before the first measure all geometry is
        // zero.
        mRockerX = (int) (mCircleR * x + mCircleX);
        mRockerY = (int) (mCircleR * y + mCircleY);
        invalidate();
    }
}
