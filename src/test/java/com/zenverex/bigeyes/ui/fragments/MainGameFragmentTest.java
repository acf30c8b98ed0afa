/*
 * Robolectric tests of MainActivity's home tab, run against the stub app store server that the
 * class starts once before any test. The first test waits until the server rows are bound. It then
 * checks the row count and the banner pager, which a recursive view search finds. Last, it checks
 * which screen each click starts, reading the started intents one at a time from the activity's
 * shadow. The second test sets the Bluetooth adapter's shadow state before the activity is built,
 * so the home tab reads it during setup.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.app.FragmentFactoryUtil;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGameFragmentTest {

    /**
     * Runs once per class, so the server is listening before the first activity here starts
     * loading from it.
     */
    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /** The home tab fills its rows from the server; banners, header buttons and "more" open their screens. */
    @Test
    public void homeRowsAndTheirLinks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView rows = main.findViewById(R.id.mRecyclerView);
        // Child 0 is the header, so a second child with a non-empty title means at least the first
        // server row has been bound.
        Idle.until("home data", () -> rows.getChildCount() > 1 && ((TextView) rows.getChildAt(1).findViewById(R.id.itemTitle)).length() > 0);
        // Four server rows plus two other adapter items, one of which is the header at child 0.
        assertEquals(4 + 2, rows.getAdapter().getItemCount());

        View header = rows.getChildAt(0);
        // findPager walks the whole tree under convenientBanner because the pager need not be its
        // direct child.
        ViewPager banners = findPager((ViewGroup) header.findViewById(R.id.convenientBanner));
        assertEquals(3, banners.getAdapter().getCount());
        // Pages 0 (a game banner) and 1 (a url banner) are laid out.
        java.util.Set<String> opened = new java.util.HashSet<>();
        // Only the laid-out children are clicked, not all three adapter pages. Each click must
        // start an activity: getNextStartedActivity removes and returns the next intent, and a
        // click that started nothing makes intent null, failing with a NullPointerException.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The key pairs the started class with the fragment name extra. A banner that starts
            // WebViewActivity carries no such extra, so string concatenation gives the ":null"
            // key.
            opened.add(intent.getComponent().getClassName() + ":" + intent.getStringExtra(FragmentFactoryUtil.NAME));
        }
        // Checking membership in a set keeps the assertions independent of the order in which the
        // pager lays out its children.
        assertTrue(opened.contains(CommonActivity.class.getName() + ":" + GameDetailFragment.class.getName()));
        assertTrue(opened.contains(WebViewActivity.class.getName() + ":null"));

        // Each button is checked right after its click, so the next started intent is the one that
        // click produced.
        header.findViewById(R.id.btnWorldGame).performClick();
        assertOpens(main, WorldGameFragment.class.getName());
        header.findViewById(R.id.btnEmulatorGame).performClick();
        assertOpens(main, EmulatorGameFragment.class.getName());
        header.findViewById(R.id.btnARGame).performClick();
        assertOpens(main, ARGameFragment.class.getName());
        // The more link sits on the first server row, child 1.
        rows.getChildAt(1).findViewById(R.id.tvMore).performClick();
        assertOpens(main, MoreDataFragment.class.getName());
    }

    /** A gamepad linked over Bluetooth (HID profile) is shown on the home tab with the connect hint. */
    @Test
    public void connectedPadShowsTheConnectHint() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(4, BluetoothProfile.STATE_CONNECTED);
        // The activity is built only after the shadow setup, because the hint is asserted straight
        // after setup with no waiting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.connectHint).getVisibility());
    }

    /**
     * Pops the next started intent and compares its fragment name extra. It fails with a
     * NullPointerException if the click started nothing.
     */
    private static void assertOpens(MainActivity main, String fragment) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(fragment, intent.getStringExtra(FragmentFactoryUtil.NAME));
    }

    /**
     * Depth-first search that returns the first ViewPager among the descendants of group, testing
     * each child before its own children. Returns null if the subtree has none; group itself is
     * never tested.
     */
    static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager) {
                return (ViewPager) child;
            }
            // A ViewPager is itself a ViewGroup, so the ViewPager check above has to come first;
            // otherwise the pager would be searched instead of returned.
            if (child instanceof ViewGroup) {
                ViewPager pager = findPager((ViewGroup) child);
                if (pager != null) {
                    return pager;
                }
            }
        }
        // Null lets the recursive caller go on to the next sibling.
        return null;
    }
}
