package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A stick on a round pad: the stick image in the middle of the pad picture; the gamepad test
 * changes the stick image to show it pressed.
 */
public class JoyStick extends View {
    private Bitmap button;
    private Bitmap pad;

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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pad != null) {
            canvas.drawBitmap(pad, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (button != null) {
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            int half = Math.min(getWidth(), getHeight()) / 4;
            canvas.drawBitmap(button, null, new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half), null);
        }
    }
}
