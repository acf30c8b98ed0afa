/*
 * Opens the world game list through WorldGameFragment.start and replays its intent into a
 * CommonActivity. It checks that the two tabs show the hot and update titles, move the pager to
 * page 1 and back, and mark the selected tab. It then fakes a pull-down on the first page's
 * SwipeRefresh with touch, sees the header appear, and waits until it is GONE with the grid back
 * at 3 games. touch is package-visible so LoadMoreAfterRefreshTest can build its own gestures with
 * it.
 */
package com.zenverex.bigeyes.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.powyin.scroll.widget.SwipeRefresh;
import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.ui.views.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppStoreServer;

/**
 * A game list screen's tab row and its pull-to-refresh: the tabs carry the pager's page titles and
 * switch pages, and pulling the grid down reloads it from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListViewsTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /**
     * Sends one single-pointer MotionEvent at x 50 and the given y straight to dispatchTouchEvent,
     * then recycles it because obtain takes events from a pool; a gesture is a DOWN, then MOVEs,
     * then an UP, made by successive calls.
     */
    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tabsSwitchPagesAndPullingDownReloadsTheGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorldGameFragment.start(main);
        Activity list = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = list.findViewById(R.id.mTabLayout);
        ViewPager pager = list.findViewById(R.id.mViewPager);
        // Both the pager's child and a filled grid are waited for, since the page view and its
        // data appear at different times.
        Idle.until("first list page", () -> pager.getChildCount() > 0
                && ((GridView) pager.getChildAt(0).findViewById(R.id.mGridView)).getCount() > 0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(list.getString(R.string.hot), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(list.getString(R.string.status_update), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.getChildAt(0).performClick();
        // Settling after switching back lets the page-0 selection finish before that page's views
        // are looked up.
        Idle.settle();

        SwipeRefresh swipe = (SwipeRefresh) pager.getChildAt(0).findViewById(R.id.mSwipeRefresh);
        GridView grid = swipe.findViewById(R.id.mGridView);
        assertEquals(3, grid.getAdapter().getCount());
        // The header is whichever of the SwipeRefresh's first two children is not the grid, so the
        // lookup holds in either child order.
        View header = ((ViewGroup) swipe).getChildAt(0) == grid ? ((ViewGroup) swipe).getChildAt(1) : ((ViewGroup) swipe).getChildAt(0);

        // DOWN at y 100, a small MOVE to 130, then a MOVE to 400 and UP there: a 300-pixel
        // downward pull.
        touch(swipe, MotionEvent.ACTION_DOWN, 100);
        touch(swipe, MotionEvent.ACTION_MOVE, 130);
        touch(swipe, MotionEvent.ACTION_MOVE, 400);
        touch(swipe, MotionEvent.ACTION_UP, 400);
        // The header showing right after UP means a refresh has started.
        assertEquals(View.VISIBLE, header.getVisibility());
        // The refresh ends when the server's answer arrives (finishRefresh), with the list refilled.
        Idle.until("refresh finished", () -> header.getVisibility() == View.GONE);
        assertEquals(3, grid.getAdapter().getCount());
    }
}
