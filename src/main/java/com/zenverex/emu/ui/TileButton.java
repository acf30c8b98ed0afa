/*
 * Tilts the button toward the touch point and shrinks it while it is pressed, then restores it on
 * up or cancel. Both limits come from XML attributes, with defaults of 10 degrees and 5 percent.
 */
package com.zenverex.emu.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenverex.emu.emuutils.R;

/**
 * A button that tilts toward the point pressed (up to maxRotateDegree) and sinks by maxDepth
 * percent while held, then springs back when released.
 */
public class TileButton extends ImageView {
	private int maxRotateDegree = 10;
	private int maxDepth = 5;

	public TileButton(Context context) {
		super(context);
	}

	public TileButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TileButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TileButton);
		maxRotateDegree = a.getInt(R.styleable.TileButton_maxRotateDegree, maxRotateDegree);
		maxDepth = a.getInt(R.styleable.TileButton_maxDepth, maxDepth);
		a.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				tilt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				release();
				break;
			default:
				break;
			}
		}
		// The event still goes to ImageView, so its click and pressed-state handling keeps
		// running.
		return super.onTouchEvent(event);
	}

	private void tilt(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The offset from the centre is a fraction of half the size, clamped to -1..1 so drags
		// past the edge tilt no further. On a 200 px wide button, x = 150 gives 0.5, which is 5
		// degrees at the default.
		float dx = Math.max(-1f, Math.min(1f, (x - w / 2f) / (w / 2f)));
		float dy = Math.max(-1f, Math.min(1f, (y - h / 2f) / (h / 2f)));
		setRotationY(dx * maxRotateDegree);
		setRotationX(-dy * maxRotateDegree);
		// The default maxDepth of 5 gives a scale of 0.95 on both axes.
		float scale = 1f - maxDepth / 100f;
		setScaleX(scale);
		setScaleY(scale);
	}

	private void release() {
		setRotationX(0);
		setRotationY(0);
		setScaleX(1f);
		setScaleY(1f);
	}
}
