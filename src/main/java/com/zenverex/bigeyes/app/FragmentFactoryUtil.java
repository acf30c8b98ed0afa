/*
 * Builds a fragment from a fully qualified class name by reflection, checking that the class
 * descends from the support Fragment. Any failure, from an unknown class to a non-fragment class
 * or an instantiation error, prints the stack trace and returns null.
 */
package com.zenverex.bigeyes.app;

import android.support.v4.app.Fragment;

public class FragmentFactoryUtil {

	/**
	 * Extra keys shared with CommonActivity for the fragment name and its argument bundle.
	 */
	public static String NAME = "name";
	public static String DATA = "bundle";
	public static Fragment getCommonFragmentFromRefection(String fragmentName) {
		Fragment fragment = null;
		try {
			Class<?> type = Class.forName(fragmentName);
			if (isDerivedClass(type, Fragment.class)) {
				Class<? extends Fragment> frClass = (Class<? extends Fragment>) type;
				// newInstance needs an accessible no-argument constructor, or it throws into the
				// catch.
				fragment = frClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fragment;
	}

	private static boolean isDerivedClass(Class<?> dType, Class<?> baseType) {
		if (dType == null || dType == Object.class)
			return false;
		// Walks up the superclass chain until null or Object; for Foo extends BaseFragment extends
		// Fragment it matches on the second step.
		return dType == baseType || dType.getSuperclass() == baseType
				|| isDerivedClass(dType.getSuperclass(), baseType);
	}
}
