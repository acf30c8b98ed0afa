package com.zenverex.bigeyes;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.design.widget.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /** The launcher intent shows the splash, which opens MainActivity after 3 s with its two tabs. */
    @Test
    public void launcherOpensMainActivityWithTwoTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BigEyesApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Entry entry = Robolectric.buildActivity(Entry.class, launch).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.mTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.game), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.setting), tabs.getTabAt(1).getText());
    }

    /** Back on the splash asks to be pressed again; the second press closes it and nothing opens afterwards. */
    @Test
    public void backTwiceLeavesTheSplash() {
        ActivityController<Entry> controller = Robolectric.buildActivity(Entry.class).setup();
        Entry entry = controller.get();
        pressBack(entry);
        assertEquals(entry.getString(R.string.return_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        pressBack(entry);
        assertTrue(entry.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    private static void pressBack(Entry entry) {
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
