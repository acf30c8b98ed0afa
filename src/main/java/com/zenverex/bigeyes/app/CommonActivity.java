/*
 * Hosts a single fragment chosen by class name: the name and argument bundle come from extras
 * under FragmentFactoryUtil.NAME and DATA, the fragment is built by reflection and placed into
 * content_frame. Activity results are routed back to the requesting top-level fragment by the
 * index packed in the request code, then recursively to that fragment's child fragments.
 */
package com.zenverex.bigeyes.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.zenverex.bigeyes.R;

import java.util.List;

public class CommonActivity extends BaseActivity {

	private Fragment fragment;

	private void initFragment() {
		String fragmentName = null;
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(FragmentFactoryUtil.NAME)) {
			fragmentName = getIntent().getExtras().getString(FragmentFactoryUtil.NAME);
		}
		Bundle bundle = getIntent().getBundleExtra(FragmentFactoryUtil.DATA);
		initFragment(fragmentName, bundle);
	}

	private void initFragment(String fragmentName, Bundle bundle) {
		if (!TextUtils.isEmpty(fragmentName)) {
			// Guarantees non-null arguments so the fragment can always read its bundle.
			bundle = bundle == null ? new Bundle() : bundle;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragment = FragmentFactoryUtil.getCommonFragmentFromRefection(fragmentName);
			fragment.setArguments(bundle);
			// The class name doubles as the tag, and replace drops whatever fragment the frame
			// held before.
			fragmentTransaction.replace(R.id.content_frame, fragment, fragmentName);
			// Allows the commit even after the activity's state was saved, instead of throwing.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public int getContentViewResID() {
		return R.layout.common_content_frame;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Intent intent, View rootView) {
		if (savedInstanceState == null) {
			initFragment();
		} else {
			// On restore the name comes from the saved state under the same key, not from the
			// intent; a missing or empty name leaves the frame untouched.
			String fragmentName = savedInstanceState.getString(FragmentFactoryUtil.NAME);
			Bundle bundle = intent.getBundleExtra(FragmentFactoryUtil.DATA);
			initFragment(fragmentName, bundle);
		}
	}

	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		// Only the low 16 bits go to the fragment; for 0x20005 it receives 5.
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null) {
					// Recurses so nested child fragments also see the result, each with the same
					// masked code.
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		FragmentManager fm = getSupportFragmentManager();
		// upper 16 bits hold the 1-based index of the requesting fragment
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			// Bounds check keeps a stale index from throwing.
			if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) return;
			Fragment frag = fm.getFragments().get(index);
			if (frag != null) {
				handleResult(frag, requestCode, resultCode, data);
			}
		}
	}
}
