/*
 * Serves a fixed array of fragments as pager pages, taking each page's title from the title array
 * at the same index.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of fragments with their titles, matched by position.
 */
public class CommonFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Indexed by the same position as fragments, so it must hold at least as many entries or
     * getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    private final String[] titles;
    private final Fragment[] fragments;

    public CommonFragmentAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone; titles does not affect it.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
