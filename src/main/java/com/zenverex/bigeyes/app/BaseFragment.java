/*
 * Base class for fragments that keeps one inflated root view across view recreations, runs view
 * injection on it, and passes most navigation and UI helpers through to the hosting BaseActivity.
 * onActivityCreated caches the host, but only when it is a BaseActivity, and records whether the
 * subclass carries DownloadInject; it then calls the abstract onActivityCreated hook. When that
 * flag is set, the hidden, pause, resume and destroy callbacks pause, resume or unregister the
 * NotifyManager download listener, keyed by hashCode(). The delegating helpers read the cached
 * host, so they expect onActivityCreated to have run under a BaseActivity.
 */
package com.zenverex.bigeyes.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.providers.NotifyManager;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onActivityCreated and left null when the host is not a BaseActivity, which is why
	 * get() falls back to getActivity().
	 */
	private BaseActivity activity;
	/**
	 * Read from the subclass's DownloadInject annotation; it gates every NotifyManager call, so
	 * fragments without the annotation never touch the listener.
	 */
	private boolean annotationPresent;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated only once; later onCreateView calls, such as after a back-stack return, reuse
		// the same view until onDestroy clears it.
		if (rootView == null) {
			rootView = inflater.inflate(getContentViewResID(), container, false);
		}

		// Injection reruns on every onCreateView, even for a reused view, unless a subclass
		// returns false from automaticInstanceField.
		if (automaticInstanceField(rootView)) {
			initIocView(rootView);
		}
		// detach the cached root view from its previous parent before reuse
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof BaseActivity) {
			activity = (BaseActivity) getActivity();
		}
		annotationPresent = getClass().isAnnotationPresent(DownloadInject.class);

		// The subclass hook gets the cached view and host; the host argument is null if the
		// activity is not a BaseActivity.
		onActivityCreated(savedInstanceState, rootView, activity);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// hide/show transactions do not trigger onPause/onResume, so visibility changes pause and
		// resume the listener here too, with the same hashCode key used everywhere.
		if (annotationPresent) {
			if (hidden) {
				NotifyManager.getInstance().pauseDownloadProgressListener(hashCode());
			} else {
				NotifyManager.getInstance().resumeDownloadProgressListener(hashCode());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (annotationPresent) {
			NotifyManager.getInstance().resumeDownloadProgressListener(hashCode());
		}
	}

	public <T> T getValueFromFiledName(Object source, String filedName)
			throws Exception {
		return activity.getValueFromFiledName(source, filedName);
	}

	public <T> T getValueFromFiledName(Object source, Field filed) throws Exception {
		return activity.getValueFromFiledName(source, filed);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (annotationPresent) {
			NotifyManager.getInstance().pauseDownloadProgressListener(hashCode());
		}
	}

	public void setTouchEventListener(BaseActivity.TouchEventListener touchEventListener) {
		activity.setTouchEventListener(touchEventListener);
	}

	/**
	 * Uses the host's own get() when available, otherwise the plain attached activity.
	 */
	public Activity get() {
		return activity != null ? activity.get() : getActivity();
	}

	protected void initIocView(View rootView) {
		BaseActivity.initIocView(this, rootView);
	}

	public BaseActivity getCurrentActivity() {
		return activity;
	}

	protected <T extends Class<? extends Fragment>> void gotoCommonActivity(T fragment,
			Bundle bundle) {
		activity.gotoCommonActivity(fragment, bundle);
	}


	/**
	 * Subclasses override this to return false and skip view injection.
	 */
	protected boolean automaticInstanceField(View rootView) {
		return true;
	}

	protected <T extends Class<? extends Activity>> void gotoActivity(T activity, Bundle actData) {
		this.activity.gotoActivity(activity, actData);
	}

	public void showBusyStatus() {
		// getString needs the fragment to be attached, so this default message only works while it
		// is.
		showBusyStatus(getString(R.string.loading_data));
	}

	public void showBusyStatus(String msg) {
		activity.showBusyStatus(msg);
	}

	public void cancelBusyStatus() {
		activity.cancelBusyStatus();
	}

	public abstract int getContentViewResID();

	public abstract void onActivityCreated(Bundle savedInstanceState, View rootView,
			BaseActivity activity);

	public View getRootView() {
		return rootView;
	}
	
	public <T extends Class<? extends Fragment>> void gotoFragmentForResult(T fragment,
			BaseActivity.ActivityResultCallback callback, Bundle bundle) {
		activity.gotoFragmentForResult(fragment, callback, bundle);
	}
	
	public void hideSoftInputAt(EditText et) {
		activity.hideSoftInputAt(et);
	}
	
	protected void runOnMainThread(Runnable runnable) {
		activity.runOnMainThread(runnable);
	}
	
	protected void finish() {
		finish(false);
	}
	
	protected void finish(boolean animation) {
		activity.finish(animation);
	}

	public <T extends Class<? extends Activity>> void gotoActivityForResult(T toClass,
			BaseActivity.ActivityResultCallback callback, Bundle actData) {
		activity.gotoActivityForResult(toClass, callback, actData);
	}
	
	public void setResult(int result) {
		activity.setResult(result);
	}
	
	public void setResult(int result, Intent data) {
		activity.setResult(result, data);
	}

	@Override
	public void onDestroy() {
		// Clearing the cache makes the next onCreateView inflate a fresh view.
		rootView = null;
		super.onDestroy();
		// Unlike onPause, this unregisters the listener for this key instead of only pausing it.
		if (annotationPresent) {
			NotifyManager.getInstance().unRegisterDownloadProgressListener(hashCode());
		}
	}
	
}
