/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer. The real player is FFmpeg in
 * native libraries no host JVM can load; this one has no decoder at all. It opens the data source
 * (a local file must exist, a network stream is not fetched), reports prepared with no known
 * duration, and once started buffers, finds no frame it can decode and reports completion, as a
 * player without a decoder would. Events arrive on the thread that created the player, like the
 * real player's event handler.
 */
package tv.danmaku.ijk.media.player;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    private static boolean librariesLoaded;
    private static boolean profiling;

    private final Handler handler;
    private Context context;
    private Uri uri;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playing;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** No native library exists here; the loader, when given, is not asked for any. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!librariesLoaded) {
                librariesLoaded = true;
                Log.i(TAG, "loadLibrariesOnce: no native decoder in this player");
            }
        }
    }

    public static void native_profileBegin(String libName) {
        profiling = true;
        Log.i(TAG, "profileBegin " + libName);
    }

    public static void native_profileEnd() {
        if (profiling) {
            profiling = false;
            Log.i(TAG, "profileEnd");
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (uri == null || released) {
            throw new IllegalStateException("no data source");
        }
        final boolean opened = canOpen();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (!opened) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    private boolean canOpen() {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return false;
                }
                in.close();
                return true;
            } catch (IOException e) {
                return false;
            } catch (RuntimeException e) {
                return false;
            }
        }
        // A network stream is not fetched: it counts as opened, with nothing in it to decode.
        return true;
    }

    private final Runnable playThrough = new Runnable() {
        @Override
        public void run() {
            if (!playing || released) {
                return;
            }
            if (onInfoListener != null) {
                onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
            }
            if (onInfoListener != null) {
                onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
            }
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    @Override
    public void start() throws IllegalStateException {
        if (!prepared || released) {
            throw new IllegalStateException("not prepared");
        }
        if (!playing) {
            playing = true;
            handler.post(playThrough);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        playing = false;
        handler.removeCallbacks(playThrough);
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /** Nothing is decoded, so the position never moves from the start. */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    /** No stream was read, so the duration is unknown (0), as ijkplayer reports it. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        prepared = false;
        surfaceHolder = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
