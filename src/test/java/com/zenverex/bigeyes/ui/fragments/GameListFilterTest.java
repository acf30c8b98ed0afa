/*
 * Checks the emulator game list's filter popup against the server data: the list starts at 8
 * games, picking PSP leaves 2, and picking the all choice brings back 8. choose is package-visible
 * and is reused by LoadMoreAfterRefreshTest. It retries the filter button until a popup is
 * showing, clicks the matching tag in the first group's grid, confirms, and settles the looper so
 * the reload has started before the caller polls the count.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameListFilterTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /** The filter popup narrows the emulator list to one emulator, and "All" clears that filter again. */
    @Test
    public void emulatorFilterAndAllAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmulatorGameFragment.start(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ViewPager pager = screen.findViewById(R.id.mViewPager);
        final GridView games = pager.getChildAt(0).findViewById(R.id.mGridView);
        // The adapter is only attached after the first response, so the null check has to come
        // before getCount.
        Idle.until("emulator games", () -> games.getAdapter() != null && games.getAdapter().getCount() == 8);

        choose(screen, "PSP");
        Idle.until("PSP games", () -> games.getAdapter().getCount() == 2);
        choose(screen, screen.getString(R.string.all));
        Idle.until("all emulator games again", () -> games.getAdapter().getCount() == 8);
    }

    /** Opens the filter popup, taps the emulator choice with that name and confirms. */
    static void choose(CommonActivity screen, String name) throws Exception {
        // the button opens the popup once the filter choices have come from the server
        Idle.until("filter popup", () -> {
            // The click is repeated on every poll because a click made before the filter choices
            // have loaded shows no popup.
            screen.findViewById(R.id.btnTag).performClick();
            PopupWindow shown = shadowOf(screen.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing();
        });
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        LinearLayout groups = popup.getContentView().findViewById(R.id.mContentView);
        GridView emulators = groups.getChildAt(0).findViewById(R.id.tagGridView);
        ListAdapter adapter = emulators.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item view is built with adapter.getView instead of read from the grid's
            // children, so the loop does not depend on which rows the grid has laid out.
            View item = adapter.getView(i, null, emulators);
            // There is no break: every item whose name matches is clicked, and a name that matches
            // nothing clicks nothing while the confirm below still runs.
            if (name.equals(((android.widget.TextView) item.findViewById(R.id.itemTag)).getText().toString())) {
                item.findViewById(R.id.itemTag).performClick();
            }
        }
        popup.getContentView().findViewById(R.id.btnSelectedOk).performClick();
        // Settling runs the main-looper work queued by the confirm, so the new list request is
        // under way when the caller starts polling.
        Idle.settle();
    }
}
