/*
 * Shows a centered image with an outer ring that spins while loading is true. Images come from two
 * default drawables at construction or from setTBitmap. Each loading frame rotates the ring a
 * little further and calls invalidate, so frames keep coming until setLoading(false); after that
 * the ring is drawn upright.
 */
package com.zenverex.netplay.wedget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenverex.netplay.R;

public class CircleSimpleLoadingView extends RelativeLayout {

	public Context context;

	private Bitmap centerBitmap;
	private Bitmap outsideBitmap;

	private float offsetArgs = 0;
	private boolean isLoading = true;

	/**
	 * Default images: index 0 is the center image, index 1 the ring.
	 */
	private static int[] sBimapArray = new int[] { R.drawable.battle_content_pair_1,R.drawable.battle_content_pair_2};
	public CircleSimpleLoadingView(Context context) {
		super(context);
		this.context = context;
		initBitmap();
	}

	public CircleSimpleLoadingView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBitmap();
	}

	public CircleSimpleLoadingView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBitmap();
	}

	public boolean isLoading() {
		return isLoading;
	}

	public int[] getDBitmap() {
		return sBimapArray;
	}

	/**
	 * Reads indices 0 and 1 only and does not trigger a redraw.
	 */
	public void setTBitmap(int fourBitmaps[]) {
		centerBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
				fourBitmaps[0]));

		outsideBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
				fourBitmaps[1]));
	}

	/**
	 * Resetting offsetArgs restarts the ring from upright each time loading is switched.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		offsetArgs = 0;
		CircleSimpleLoadingView.this.invalidate();
	}

	private void initBitmap() {
		if (centerBitmap == null)
			centerBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
					sBimapArray[0]));

		if (outsideBitmap == null)
			outsideBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(),
					sBimapArray[1]));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画中心图片比较简单，不需要旋转，确定位置就可以了。
		canvas.drawBitmap(centerBitmap, getWidth() / 2 - centerBitmap.getWidth() / 2, getHeight()
				/ 2 - centerBitmap.getHeight() / 2, null);

		if (isLoading) {
			// 保存当前画布状态
			canvas.save();

			// A rectangle of the ring's own size centered on the view; with a null source
			// rectangle the whole bitmap is drawn into it.
			Rect rMoon = new Rect(getWidth() / 2 - outsideBitmap.getWidth() / 2, getHeight() / 2
					- outsideBitmap.getHeight() / 2, getWidth() / 2 + outsideBitmap.getWidth() / 2,
					getHeight() / 2 + outsideBitmap.getHeight() / 2);

			// 重点，以getWidth() / 2, getHeight() / 2为中心转动画布
			canvas.rotate(offsetArgs, getWidth() / 2, getHeight() / 2);

			// android.graphics.Canvas.drawBitmap (Bitmap bitmap, Rect src, Rect dst, Paint paint)，src 表示Bitmap 区域则null就是全部，dst表示画布的一个区域，
			canvas.drawBitmap(outsideBitmap, null, rMoon, null);
			// Half a degree per frame, so a full turn takes 720 frames.
			offsetArgs += 0.5;

			// 重置，恢复刚才保存的时画布状态
			canvas.restore();
			// Logs once for every animated frame.
			Log.i("loadingTag","rotate");
		}
		else {
			// 画图，绘制定位按钮，这是不需要旋转的
			float xo = getWidth() / 2 - outsideBitmap.getWidth() / 2;
			float yo = getHeight() / 2 - outsideBitmap.getHeight() / 2;
			canvas.drawBitmap(outsideBitmap, xo, yo, null);
		}

		// Without this call the view would draw once and the ring would stay still.
		if (isLoading) {
			// 再次绘制
			invalidate();
		}
	}
}
