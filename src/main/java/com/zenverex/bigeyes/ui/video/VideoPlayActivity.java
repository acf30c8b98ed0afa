/*
 * Activity that plays a URL passed in its intent, using IjkVideoView with a MediaController.
 * onCreate fills a status overlay whose text grows at each setup step, and the overlay is hidden
 * 500 ms after the stream is prepared. The activity listens to the controller for back and zoom,
 * and to the player for info and completion. Zoom switches orientation and container size, and
 * buffering info shows or hides a spinner. onPause saves the position and pauses, onResume seeks
 * back and restarts, and onDestroy stops playback and ends the native profiling begun in onCreate.
 */
package com.zenverex.bigeyes.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.ui.video.media.IjkVideoView;
import com.zenverex.bigeyes.ui.video.media.MediaController;
import com.zenverex.bigeyes.ui.video.media.OnZoomListener;
import com.zenverex.bigeyes.ui.video.media.VideoBackListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayActivity extends AppCompatActivity implements VideoBackListener, OnZoomListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener {
    private String title;
    private String url;

    /**
     * Position saved in onPause and used by onResume; it starts at 0, so the first resume after
     * onCreate seeks to the beginning if the view is not yet playing.
     */
    private int LastPosition = 0;

    View               mBufferingIndicator;
    RelativeLayout     mVideoPrepareLayout;
    TextView           mPrepareText;
    IjkVideoView       mPlayerView;

    private FrameLayout contentView;

    /**
     * Status text for the prepare overlay; each setup step appends to it and rewrites
     * mPrepareText, so the overlay reads as a running log.
     */
    private String startText = "初始化播放组件...";
    
    /**
     * The two extras written here are the only input; onCreate reads them back under the same
     * keys.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        mPlayerView = (IjkVideoView) findViewById(R.id.playerView);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        mVideoPrepareLayout = (RelativeLayout) findViewById(R.id.video_start);
        mPrepareText = (TextView) findViewById(R.id.video_start_info);
        
        contentView = (FrameLayout)findViewById(R.id.contentView);

        // Appends a done marker plus the device model and brand to the first status line.
        startText = startText + "【完成】\n - " + android.os.Build.MODEL + " by " + android.os.Build.BRAND;
        mPrepareText.setText(startText);
        // The native player libraries are loaded before the view is set up; the profiling begun
        // here is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Read before initMediaPlayer, which needs title for the controller and url for the video
        // URI.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initAnimation();
        initMediaPlayer();
    }


    private void initAnimation() {
        mVideoPrepareLayout.setVisibility(View.VISIBLE);
    }

    private void initMediaPlayer() {
        startText = startText + "\n初始化播放器...";
        mPrepareText.setText(startText);
        // The activity registers itself as the controller's back and zoom listener and the view's
        // info and completion listener.
        MediaController mMediaController = new MediaController(this);
        mMediaController.setTitle(title);
        mPlayerView.setMediaController(mMediaController);
        mPlayerView.requestFocus();
        mPlayerView.setOnInfoListener(this);
        mPlayerView.setOnCompletionListener(this);
        mMediaController.setVideoBackEvent(this);
        mMediaController.setOnZoomListener(this);
        startText = startText + "【完成】\n解析视频地址...";
        mPrepareText.setText(startText);
        mPlayerView.setVideoURI(Uri.parse(url));

        // When the stream is prepared, the last done marker is appended and the overlay is hidden
        // after a 500 ms delay, so that final status stays visible briefly.
        mPlayerView.setOnPreparedListener(mp -> {
            startText = startText + "【完成】\n";
            mPrepareText.setText(startText);
            new Handler().postDelayed(() -> mVideoPrepareLayout.setVisibility(View.GONE), 500);
        });
        startText = startText + "【完成】\n视频缓冲中...";
        mPrepareText.setText(startText);
        // The overlay stays visible until the prepared listener above hides it.
        mPlayerView.start();

    }

    @Override
    public void back() {
        // The controller's back button takes the normal back path, the same as the system back
        // key.
        onBackPressed();
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding half up: at density 2.625, 260 dp gives 682.5 + 0.5 =
        // 683.0, cast to 683; at density 3.0 it gives 780.5, cast to 780.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onZoomOut(boolean result) {
        // Zooming out forces landscape and makes the container fill its parent in both directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onZoomIn(boolean result) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the height returns to 260 dp; the width is not changed here, so it keeps whatever
        // value it already had.
        contentView.getLayoutParams().height = dip2px(260);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when the view is not already playing, seeking to the position saved in
        // onPause.
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            mPlayerView.seekTo(LastPosition);
            mPlayerView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback is stopped before the drawing cache is freed, and the cache is freed only if it
        // is enabled.
        if (mPlayerView != null) {
            mPlayerView.stopPlayback();
            if(mPlayerView.isDrawingCacheEnabled()){
                mPlayerView.destroyDrawingCache();
            }
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            // The position is captured before pausing, so onResume continues from the same point.
            LastPosition = mPlayerView.getCurrentPosition();
            mPlayerView.pause();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Shows the spinner when buffering starts and hides it when buffering ends; every other
        // info code is ignored.
        if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START){//开始缓冲
            if(mBufferingIndicator!=null){
                mBufferingIndicator.setVisibility(View.VISIBLE);
            }
        }else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){//缓冲结束
            if(mBufferingIndicator!=null){
                mBufferingIndicator.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // On completion the view is paused and the activity stays open.
        mPlayerView.pause();
    }
}
