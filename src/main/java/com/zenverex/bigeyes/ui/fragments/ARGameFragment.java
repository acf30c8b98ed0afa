/*
 * Lists AR games, game type 3, as two pages, hot and new, inside the shared tabbed game list
 * screen.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.support.v4.app.Fragment;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.DownloadInject;

@DownloadInject
public class ARGameFragment extends BaseGameListFragment{

	public static void start(BaseActivity activity){

		activity.gotoCommonActivity(ARGameFragment.class,null);
	}

	@Override
	public int getGameType() {
		return 3;
	}

	@Override
	public String getGameTitle() {
		return getString(R.string.ar_game);
	}

	/**
	 * Both pages are registered as tag listeners, so confirming the filter popup refilters each.
	 * Their order matches the hot and update page titles.
	 */
	@Override
	public Fragment[] getContentFragment() {
		GameListFragment hotFragment = new GameListFragment();
		hotFragment.init(getGameType(), "hot");
		GameListFragment newFragment = new GameListFragment();
		newFragment.init(getGameType(),"new");
		this.registerOnTageSelectedChangedListener(hotFragment);
		this.registerOnTageSelectedChangedListener(newFragment);
		return new Fragment[] { hotFragment, newFragment };
	}
}
