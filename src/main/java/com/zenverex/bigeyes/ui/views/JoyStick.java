package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A stick on a round pad: the stick image follows the touch point (the gamepad test turns each
 * stick axis into one), kept inside the pad, and goes back to the middle when the touch ends.
 */
public class JoyStick extends View {
    private Bitmap button;
    private Bitmap pad;
    private float posX = -1;
    private float posY = -1;

    public JoyStick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonDrawable(int res) {
        button = BitmapFactory.decodeResource(getResources(), res);
        invalidate();
    }

    public void setPadBackground(int res) {
        pad = BitmapFactory.decodeResource(getResources(), res);
        invalidate();
    }

    /**
     * Changes the stick image, for example to its pressed look.
     */
    public void setButtonDrawableInvalid(int res) {
        setButtonDrawable(res);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            posX = -1;
            posY = -1;
        } else {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float dx = event.getX() - cx;
            float dy = event.getY() - cy;
            float radius = Math.min(cx, cy);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance > radius && distance > 0) {
                dx = dx * radius / distance;
                dy = dy * radius / distance;
            }
            posX = cx + dx;
            posY = cy + dy;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pad != null) {
            canvas.drawBitmap(pad, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (button != null) {
            float x = posX < 0 ? getWidth() / 2f : posX;
            float y = posY < 0 ? getHeight() / 2f : posY;
            int half = Math.min(getWidth(), getHeight()) / 4;
            canvas.drawBitmap(button, null, new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half), null);
        }
    }
}
