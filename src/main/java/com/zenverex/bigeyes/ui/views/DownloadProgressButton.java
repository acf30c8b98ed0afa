/*
 * Shows a download state as a bordered, centred text button. downloadStatusChange stores the
 * status and a progress clamped to 0..100, picks the matching text and asks for a redraw. onDraw
 * then paints a translucent fill proportional to that progress for statuses 12 and 13, then the
 * border, then the text. The constructor goes through init, which builds both paints before its
 * first downloadStatusChange call, so onDraw never runs without them.
 */
package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zenverex.bigeyes.R;

/**
 * Download button of the game lists and the game detail. It shows the word of the translated
 * download status (11 waiting, 12 downloading, 13 paused, 14 done, 15 failed, 16 not downloaded,
 * 17 downloaded but not installed, 18 installing, 666 update available) and, while a download is
 * running or paused, fills its background up to the progress (0-100) with the percentage as word.
 */
public class DownloadProgressButton extends TextView {

    private int colorStyle = 0xff16B0CC;
    private float mButtonRadius = 5f;

    private Paint mBorderPaint;
    private Paint mProgressPaint;
    private RectF mBounds = new RectF();

    /**
     * Starts at 16, which the switch does not name, so the initial state falls through to the
     * downloadable text.
     */
    private int mStatus = 16;
    private int mProgress = 0;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(colorStyle);
        setClickable(true);
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3f);
        mBorderPaint.setColor(colorStyle);
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.FILL);
        // Same RGB as colorStyle with a lower alpha byte, so the fill stays lighter than the
        // border and text drawn over it.
        mProgressPaint.setColor(0x6616B0CC);
        downloadStatusChange(16, 0);
    }

    public void downloadStatusChange(int status, int progress) {
        mStatus = status;
        // Clamped so the fill never goes past the border or inverts: 130 becomes 100 and -5
        // becomes 0, and the status 12 text shows the clamped value.
        mProgress = Math.max(0, Math.min(100, progress));
        switch (status) {
            case 11:
                setText(R.string.download_queued);
                break;
            case 12:
                setText(mProgress + "%");
                break;
            case 13:
                setText(R.string.download_paused);
                break;
            case 14:
                setText(R.string.download_success);
                break;
            case 15:
                setText(R.string.download_error);
                break;
            case 17:
                setText(R.string.status_install);
                break;
            case 18:
                setText(R.string.status_installing);
                break;
            case 666:
                setText(R.string.status_update);
                break;
            // Covers 16 and every code not listed above, so an unknown status reads as
            // downloadable instead of keeping stale text.
            default:
                setText(R.string.download_downloadable);
                break;
        }
        // For status 13 the text stays the same while the progress moves, so this redraw is what
        // updates the fill.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 2 px, more than half of the 3 px stroke, so the border is not clipped at the
        // view edges.
        mBounds.set(2, 2, getWidth() - 2, getHeight() - 2);
        if (mStatus == 12 || mStatus == 13) {
            RectF filled = new RectF(mBounds);
            // Width scales with progress: bounds 200 px wide at progress 40 give right = left +
            // 80.
            filled.right = mBounds.left + mBounds.width() * mProgress / 100f;
            canvas.drawRoundRect(filled, mButtonRadius, mButtonRadius, mProgressPaint);
        }
        canvas.drawRoundRect(mBounds, mButtonRadius, mButtonRadius, mBorderPaint);
        // The text is drawn last, so it sits over the fill and the border.
        super.onDraw(canvas);
    }
}
