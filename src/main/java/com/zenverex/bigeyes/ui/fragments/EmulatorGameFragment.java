/*
 * Declares a game-list screen that hosts two GameListFragment tabs built from the same game type,
 * one ordered "hot" and one "new". Both tabs are registered as tag-selection listeners, so a
 * filter change in the base screen refreshes each of them.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.support.v4.app.Fragment;

import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.BaseActivity;
import com.zenverex.bigeyes.app.DownloadInject;

@DownloadInject
public class EmulatorGameFragment extends BaseGameListFragment {

    public static void start(BaseActivity context) {
        context.gotoCommonActivity(EmulatorGameFragment.class, null);
    }

    @Override
    public int getGameType() {
        // Both child lists in getContentFragment receive this value as their type.
        return 2;
    }

    @Override
    public String getGameTitle() {
        return getString(R.string.emu_game);
    }

    @Override
    public Fragment[] getContentFragment() {
        GameListFragment gameListFragment = new GameListFragment();
        gameListFragment.init(getGameType(), "hot");

        GameListFragment gameListFragment2 = new GameListFragment();
        gameListFragment2.init(getGameType(), "new");

        registerOnTageSelectedChangedListener(gameListFragment);
        registerOnTageSelectedChangedListener(gameListFragment2);

        return new Fragment[]{gameListFragment, gameListFragment2};
    }
}
