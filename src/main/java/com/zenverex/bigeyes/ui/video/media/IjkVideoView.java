/*
 * Shows a video through an IjkMediaPlayer drawn on a SurfaceView child. Two states are tracked:
 * mCurrentState is where the player is, and mTargetState is what the caller last asked for. start,
 * pause and seekTo can therefore be called before the asynchronous prepare finishes and take
 * effect in onPrepared. Player events pass through private listeners that update the state, the
 * attached controller and the caller's listeners. A controller given through setMediaController
 * drives the view through the MediaPlayerControl methods and toggles on each tap.
 */
package com.zenverex.bigeyes.ui.video.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.Toast;

import com.zenverex.bigeyes.R;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video surface driven by an ijkplayer IjkMediaPlayer. It opens the player when given a URI,
 * remembers whether the caller wants it playing until the player is prepared, passes the player's
 * events on to the listeners it was given and lets a MediaController drive it.
 */
public class IjkVideoView extends FrameLayout implements MediaPlayerControl {

    /**
     * mCurrentState and mTargetState take these values.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private IMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private IMediaController mMediaController;
    private int mCurrentState = STATE_IDLE;
    /**
     * The state the caller asked for; onPrepared uses it to decide whether to start playing.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * Seek position in ms held back until the player is prepared; 0 means none is pending.
     */
    private int mSeekWhenPrepared;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(mSHCallback);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The surface can appear after the player is created, or vanish while it exists, so the
     * display is attached and detached here as well as in openVideo.
     */
    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
        }
    };

    /**
     * Any seek left pending from a previous video is dropped.
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing without a URI. The old player is released first, and the listeners are set
     * before prepareAsync so none of the player's callbacks is missed.
     */
    private void openVideo() {
        if (mUri == null) return;
        release();
        IMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(mPreparedListener);
        player.setOnCompletionListener(mCompletionListener);
        player.setOnInfoListener(mInfoListener);
        player.setOnErrorListener(mErrorListener);
        mMediaPlayer = player;
        try {
            player.setDataSource(getContext(), mUri);
            // mSurfaceHolder may still be null here; surfaceCreated then attaches the display
            // later.
            player.setDisplay(mSurfaceHolder);
            player.prepareAsync();
            // The state changes only after prepareAsync returned. On an exception the error
            // listener sets STATE_ERROR instead.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException e) {
            // An IOException from the data source is reported as MEDIA_ERROR_IO; an
            // IllegalArgumentException is reported with extra 0.
            mErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        } catch (IllegalArgumentException e) {
            mErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(IMediaController controller) {
        // The previous controller is hidden before it is replaced.
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controls stay disabled while the player is preparing; onPrepared enables them.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set first so that the seekTo and start calls below see a playback state
            // and act on the player at once.
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            if (mMediaController != null) mMediaController.setEnabled(true);
            // For example, seekTo(5000) while preparing stores 5000. This call then seeks to 5000
            // and resets the pending value to 0.
            if (mSeekWhenPrepared != 0) seekTo(mSeekWhenPrepared);
            // If start() was called before preparation ended, playback begins now. Otherwise the
            // controller is shown with no timeout, waiting for the user.
            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The target is also set to completed so that a state of PLAYING is no longer pending.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) mMediaController.show(0);
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Reports false when no outside listener is set.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The target is also set to the error state, so a pending start does not run.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) mMediaController.hide();
            Toast.makeText(getContext(), R.string.views_video_error, Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Clears the target as well, so no earlier start request survives.
     */
    public void stopPlayback() {
        release();
        mTargetState = STATE_IDLE;
    }

    /**
     * Resets the state to idle only when a player existed.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }

    /**
     * True for the prepared, playing, paused and completed states, and only while a player exists.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a finger lift toggles the controller, and only once the video is ready. Every touch
        // is consumed either way.
        if (ev.getAction() == MotionEvent.ACTION_UP && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) mMediaController.hide();
            else mMediaController.show();
        }
        return true;
    }

    @Override
    public void start() {
        // Before preparation ends only the target changes; onPrepared starts playback later.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // The player is paused only if it is actually playing, but the target always becomes
        // paused so a later onPrepared will not auto-start.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 until the player is prepared, and 0 is the position reported in the same
        // case.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks now when prepared. Otherwise the position is stored for onPrepared, and a later
        // call before then replaces it.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported; the value is always 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
