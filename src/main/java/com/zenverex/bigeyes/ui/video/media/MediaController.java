/*
 * Builds video controls in code: a top bar with back and the title, and a bottom bar with
 * play/pause, time, a 0–1000 seek bar and a zoom toggle. The controls attach over the view they
 * are anchored to. show() makes them visible and starts a once-a-second progress refresh, plus a
 * hide timer unless the timeout is 0. hide() cancels both. Playback is read and driven only
 * through the MediaPlayerControl set by setMediaPlayer. Back and zoom clicks are passed to the
 * listeners set on this view.
 */
package com.zenverex.bigeyes.ui.video.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenverex.bigeyes.R;

import java.util.Locale;

/**
 * Controls laid over the video: a top bar with back and the title, a bottom bar with play/pause,
 * position, a seek bar and the full-screen switch. Shown on a tap of the video and hidden again
 * after a few seconds.
 */
public class MediaController extends FrameLayout implements IMediaController {

    /**
     * Milliseconds the controls stay up after an interaction.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private android.widget.MediaController.MediaPlayerControl mPlayer;
    private VideoBackListener mVideoBackListener;
    private OnZoomListener mOnZoomListener;

    private TextView mTitle;
    private TextView mPlayPause;
    private TextView mTime;
    private TextView mZoom;
    private SeekBar mSeekBar;
    private boolean mShowing;
    /**
     * Starts true, matching the zoom-in label the zoom button is given in the constructor.
     */
    private boolean mFullScreen = true;
    /**
     * True while the user drags the seek bar; it stops the progress loop and programmatic seek-bar
     * updates.
     */
    private boolean mDragging;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Re-posts itself each second only while the controls are shown, no drag is in progress and
     * the video plays. After a pause the loop stops until the next show().
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing && !mDragging && mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        // 8 dp converted to pixels for the current screen density.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        // Translucent black behind both bars.
        top.setBackgroundColor(0x99000000);
        TextView back = makeButton(context, pad);
        back.setText(R.string.views_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoBackListener != null) mVideoBackListener.back();
            }
        });
        top.addView(back);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setSingleLine(true);
        mTitle.setPadding(pad, pad, pad, pad);
        top.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x99000000);
        mPlayPause = makeButton(context, pad);
        mPlayPause.setText(R.string.views_play);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                if (mPlayer.isPlaying()) mPlayer.pause();
                else mPlayer.start();
                // Calling show after the toggle refreshes the labels through updateProgress and
                // restarts the hide timer.
                show(DEFAULT_TIMEOUT);
            }
        });
        bottom.addView(mPlayPause);
        mTime = new TextView(context);
        mTime.setTextColor(0xFFFFFFFF);
        mTime.setPadding(pad, pad, pad, pad);
        bottom.addView(mTime);
        mSeekBar = new SeekBar(context);
        // Progress is in thousandths of the duration.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress updates this class makes itself are ignored
                // here.
                if (!fromUser || mPlayer == null) return;
                long duration = mPlayer.getDuration();
                if (duration > 0) {
                    // For example, a duration of 120000 ms and progress 250 seek to 120000 × 250 /
                    // 1000 = 30000 ms. The long arithmetic keeps the product from overflowing int.
                    mPlayer.seekTo((int) (duration * progress / 1000L));
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // A timeout of 0 cancels the pending hide, so the controls stay up during the
                // drag.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show(DEFAULT_TIMEOUT);
            }
        });
        bottom.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mZoom = makeButton(context, pad);
        mZoom.setText(R.string.views_zoom_in);
        mZoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag becomes true the listener gets onZoomOut(true); when it becomes
                // false it gets onZoomIn(true). The label changes with the flag.
                mFullScreen = !mFullScreen;
                mZoom.setText(mFullScreen ? R.string.views_zoom_in : R.string.views_zoom_out);
                if (mOnZoomListener != null) {
                    if (mFullScreen) mOnZoomListener.onZoomOut(true);
                    else mOnZoomListener.onZoomIn(true);
                }
                show(DEFAULT_TIMEOUT);
            }
        });
        bottom.addView(mZoom);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The controls stay hidden until show is called.
        setVisibility(GONE);
    }

    private TextView makeButton(Context context, int pad) {
        TextView button = new TextView(context);
        button.setTextColor(0xFFFFFFFF);
        button.setPadding(pad, pad, pad, pad);
        button.setClickable(true);
        return button;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setVideoBackEvent(VideoBackListener listener) {
        mVideoBackListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        mOnZoomListener = listener;
    }

    @Override
    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePlayPause();
    }

    /** The controls are laid over the anchor (or over its parent when it holds no children). */
    @Override
    public void setAnchorView(View view) {
        // A ViewGroup anchor hosts the controls directly; any other anchor uses its parent.
        ViewGroup host = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        // Nothing happens when there is no host or the controls already sit in it.
        if (host == null || getParent() == host) return;
        // A view can have only one parent, so the controls leave their old parent before being
        // added to the new host.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPlayPause.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mZoom.setEnabled(enabled);
    }

    @Override
    public void show(int timeout) {
        // A timeout of 0 or less leaves the controls up until hide is called.
        mShowing = true;
        setVisibility(VISIBLE);
        updateProgress();
        // The old progress loop is removed before a new one is posted, so repeated show calls
        // never run two loops.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mHide);
        if (timeout > 0) postDelayed(mHide, timeout);
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the given view of the controls, and the controls with it. */
    @Override
    public void showOnce(View view) {
        view.setVisibility(VISIBLE);
        show();
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        // Cancels both the pending hide and the progress loop, so neither runs while the controls
        // are hidden.
        mShowing = false;
        removeCallbacks(mHide);
        removeCallbacks(mShowProgress);
        setVisibility(GONE);
    }

    private void updatePlayPause() {
        mPlayPause.setText(mPlayer != null && mPlayer.isPlaying() ? R.string.views_pause : R.string.views_play);
    }

    private void updateProgress() {
        if (mPlayer == null) return;
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // While dragging, the thumb is left where the user holds it; only the time text updates.
        if (!mDragging) {
            // For example, position 30000 and duration 120000 give 1000 × 30000 / 120000 = 250. An
            // unknown duration (0 or -1) gives 0.
            mSeekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        }
        // A negative duration, such as the -1 a player reports before preparation, is shown as
        // 00:00.
        mTime.setText(formatTime(position) + " / " + formatTime(Math.max(duration, 0)));
        updatePlayPause();
    }

    /**
     * Truncates to whole seconds and does not cap minutes: 75000 ms gives 01:15 and 3723000 ms
     * gives 62:03.
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
