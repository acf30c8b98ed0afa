/*
 * Stand-in for the Mojing VR SDK's com.cyveto.mojing.MojingSurfaceView (a GLSurfaceView whose
 * frames the SDK's native renderer distorts for the lenses). No EGL context is made: the renderer
 * given to setRenderer runs on the view's own render thread while the view is resumed, as in a
 * GLSurfaceView (onSurfaceCreated, onSurfaceChanged with the view's size, then onDrawFrame
 * continuously), with a null GL10 since no GL context exists. setGlassesKey
 * picks the lens of MojingSDK's catalogue and tells the message handler (what = 1) when the field
 * of view changes.
 */
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.SurfaceHolder;

public class MojingSurfaceView extends GLSurfaceView {
	private static final int MSG_FOV_CHANGED = 1;
	private static final int DEFAULT_WIDTH = 1280;
	private static final int DEFAULT_HEIGHT = 720;
	private static final long FRAME_MS = 16;

	private Handler mMessageHandler;
	private Renderer mRenderer;
	private final Object mLock = new Object();
	private RenderThread mThread;

	public MojingSurfaceView(Context context) {
		super(context);
	}

	public void setMessageHandler(Handler handler) {
		mMessageHandler = handler;
	}

	/* The SDK's hook for a new surface size: the eye textures follow it. */
	public static void OnSurfaceChanged(int width, int height) {
		MojingSDK.setSurfaceSize(width, height);
	}

	public void setGlassesKey(String key) {
		float before = MojingSDK.GetMojingWorldFOV();
		MojingSDK.setGlassesKey(key);
		if (MojingSDK.GetMojingWorldFOV() != before && mMessageHandler != null) {
			mMessageHandler.sendEmptyMessage(MSG_FOV_CHANGED);
		}
	}

	@Override
	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
	}

	/* The app asks for RENDERMODE_CONTINUOUSLY only, which is how the render thread draws. */
	@Override
	public void setRenderMode(int renderMode) {
	}

	@Override
	public void onResume() {
		synchronized (mLock) {
			if (mRenderer == null || mThread != null) {
				return;
			}
			mThread = new RenderThread();
			mThread.start();
		}
	}

	@Override
	public void onPause() {
		RenderThread thread;
		synchronized (mLock) {
			thread = mThread;
			mThread = null;
			if (thread != null) {
				thread.exit = true;
			}
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onPause();
		super.onDetachedFromWindow();
	}

	/* No EGL surface is made here, so the holder's callbacks have nothing to do. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
		finishDrawing.run();
	}

	private class RenderThread extends Thread {
		volatile boolean exit;

		RenderThread() {
			super("MojingRender");
			setDaemon(true);
		}

		@Override
		public void run() {
			int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
			int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
			mRenderer.onSurfaceCreated(null, null);
			mRenderer.onSurfaceChanged(null, width, height);
			while (!exit) {
				int w = getWidth() > 0 ? getWidth() : width;
				int h = getHeight() > 0 ? getHeight() : height;
				if (w != width || h != height) {
					width = w;
					height = h;
					mRenderer.onSurfaceChanged(null, width, height);
				}
				mRenderer.onDrawFrame(null);
				try {
					Thread.sleep(FRAME_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
