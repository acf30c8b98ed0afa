/*
 * Restarts AppStoreServer on a copy of the usual data with 30 extra games, so lists run past one
 * 24-item page, and puts the usual data back after the class. The first test filters the emulator
 * list to PSP and back to all with GameListFilterTest.choose, then pulls up to load a second page.
 * The second test follows the more link of the home screen's second row, loads past the first
 * page, pulls down to refresh back to 24, and pulls up again to reach the same total. Gestures are
 * made with GameListViewsTest.touch.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.powyin.scroll.widget.SwipeRefresh;
import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.AppStoreServer;

import static org.robolectric.Shadows.shadowOf;

/** Lists longer than a page of 24: after a refresh or a filter change, pulling up loads page 2 again. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAfterRefreshTest {

    /** The usual store with 30 more arcade games of the "Classic games" row. */
    @BeforeClass
    public static void largerStore() throws Exception {
        // This path is resolved against the working directory of the test run.
        File usual = new File("stubs/server/data");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(usual, "appstore.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray games = data.getAsJsonArray("games");
        for (int i = 0; i < 30; i++) {
            // Each added game is a deep copy of the first game with gameid 500 to 529 and names
            // Arcade 0 to Arcade 29; deepCopy stops the copies from sharing one JsonObject, so
            // each addProperty changes only its own copy.
            JsonObject game = games.get(0).getAsJsonObject().deepCopy();
            game.addProperty("gameid", String.valueOf(500 + i));
            game.addProperty("gamename", "Arcade " + i);
            games.add(game);
        }
        // The changed appstore.json goes into a fresh temporary directory, beside an unchanged
        // copy of cheats.json.
        File dir = Files.createTempDirectory("store").toFile();
        Files.write(new File(dir, "appstore.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(usual, "cheats.json").toPath(), new File(dir, "cheats.json").toPath());
        // appstore.data is set while the server is stopped, and the server is started again
        // afterwards.
        AppStoreServer.stop();
        System.setProperty("appstore.data", new File(dir, "appstore.json").getAbsolutePath());
        AppStoreServer.start();
    }

    @AfterClass
    public static void usualStore() {
        // Stop, clear the property, start again: later test classes then run against the usual
        // data.
        AppStoreServer.stop();
        System.clearProperty("appstore.data");
        AppStoreServer.start();
    }

    /** Scrolls the grid to its end and pulls the list up. */
    private static void pullUp(SwipeRefresh swipe, GridView grid) throws Exception {
        // Selecting the last item scrolls the grid to its end, and settling lets the scroll finish
        // before the gesture.
        grid.setSelection(grid.getCount() - 1);
        Idle.settle();
        // DOWN at y 400, a small MOVE to 370, then a MOVE to 100 and UP there: a 300-pixel upward
        // drag, the mirror of the pull-down.
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_DOWN, 400);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_MOVE, 370);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_MOVE, 100);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_UP, 100);
    }

    @Test
    public void emulatorListLoadsMoreAfterAShortFilteredPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmulatorGameFragment.start(main);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.mViewPager);
        final GridView games = pager.getChildAt(0).findViewById(R.id.mGridView);
        // 24 is one full page of the larger list.
        Idle.until("first page", () -> games.getAdapter() != null && games.getAdapter().getCount() == 24);
        GameListFilterTest.choose(screen, "PSP");
        Idle.until("PSP games", () -> games.getAdapter().getCount() == 2);
        GameListFilterTest.choose(screen, screen.getString(R.string.all));
        // Clearing the filter has to bring back exactly one page before the load-more step.
        Idle.until("first page again", () -> games.getAdapter().getCount() == 24);
        pullUp((SwipeRefresh) pager.getChildAt(0).findViewById(R.id.mSwipeRefresh), games);
        // 38 is the usual 8 emulator games plus the 30 copies: 24 on page one and 14 on page two.
        Idle.until("second page", () -> games.getAdapter().getCount() == 38);
    }

    @Test
    public void moreListLoadsMoreAfterAPullToRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rows = main.findViewById(R.id.mRecyclerView);
        // Row 1 of the home RecyclerView is the one whose more link is followed; a filled title
        // shows the home data has arrived.
        Idle.until("home data", () -> rows.getChildCount() > 1 && ((TextView) rows.getChildAt(1).findViewById(R.id.itemTitle)).length() > 0);
        rows.getChildAt(1).findViewById(R.id.tvMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, more).setup().get();
        // The grid may not exist when the screen is first built, so the null check comes before
        // reading its adapter.
        Idle.until("first page", () -> screen.findViewById(R.id.mGridView) != null
                && ((GridView) screen.findViewById(R.id.mGridView)).getAdapter().getCount() == 24);
        final GridView games = screen.findViewById(R.id.mGridView);
        SwipeRefresh swipe = screen.findViewById(R.id.mSwipeRefresh);
        pullUp(swipe, games);
        Idle.until("last page", () -> games.getAdapter().getCount() > 24);
        // all keeps the count reached by loading more, which is the target after the refresh.
        final int all = games.getAdapter().getCount();

        games.setSelection(0);
        Idle.settle();
        // Back at the top, this is the same 300-pixel pull-down as in GameListViewsTest.
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_DOWN, 100);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_MOVE, 130);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_MOVE, 400);
        GameListViewsTest.touch(swipe, MotionEvent.ACTION_UP, 400);
        // A refresh puts back only page one, so the count drops to 24.
        Idle.until("refreshed", () -> games.getAdapter().getCount() == 24);
        pullUp(swipe, games);
        // Reaching all again shows that loading more after the refresh gives the same total as
        // before the refresh.
        Idle.until("last page again", () -> games.getAdapter().getCount() == all);
    }
}
