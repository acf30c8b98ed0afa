/*
 * Configures the base game-list screen with game type 1, the world_game title and two
 * GameListFragment tabs initialised with the keys "hot" and "new". start opens it through the
 * activity's common host, passing no arguments.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.support.v4.app.Fragment;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.DownloadInject;

@DownloadInject
public class WorldGameFragment extends BaseGameListFragment {
	
	public static void start(BaseActivity context){
		// A null bundle is passed, so everything the screen needs comes from the overridden
		// getters below.
		context.gotoCommonActivity(WorldGameFragment.class, null);
	}

	@Override
	public int getGameType() {
		return 1;
	}

	@Override
	public String getGameTitle() {
		return getString(R.string.world_game);
	}

	@Override
	public Fragment[] getContentFragment() {
		GameListFragment gameListFragment1 = new GameListFragment();
		// Each tab reuses getGameType, so both list type 1 and differ only by the key string.
		gameListFragment1.init(getGameType(), "hot");

		GameListFragment gameListFragment2 = new GameListFragment();
		gameListFragment2.init(getGameType(), "new");
		// Both tabs are registered so each is told when the selected tag changes.
		registerOnTageSelectedChangedListener(gameListFragment1);
		registerOnTageSelectedChangedListener(gameListFragment2);
		return new Fragment[]{
			gameListFragment1,
			gameListFragment2
		};
	}

}
