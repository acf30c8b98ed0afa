/*
 * Walks the app from its launcher intent through each activity it starts in turn, building every
 * one with Robolectric and saving a PNG of its window after the main looper and background threads
 * have run. The walk ends when an activity starts nothing, starts an intent without a component,
 * or once the screen count reaches ten. MainActivity gets a second capture after its pager moves.
 */
package com.zenverex.bigeyes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.AppStoreServer;
import stubs.server.BattleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): the stand-in servers come up on 127.0.0.1, Robolectric starts
 * BigEyesApplication and the launcher activity from the manifest, the app follows its own path to
 * MainActivity, and each screen it shows is saved under target/screenshots/. Run it with
 * `mvn -B test -Dtest=ProgramStart`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // Both servers must be listening before the launcher activity is built.
        AppStoreServer.start();
        BattleServer.fromSettings().start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Entry.class, intent).setup().get();
        int screen = 0;
        // Screen numbers can pass 10: a MainActivity reached at screen 9 saves screens 10 and 11.
        while (activity != null && screen < 10) {
            settle();
            save(activity, ++screen);
            if (activity instanceof MainActivity) {
                // The home screen's second tab.
                ((android.support.v4.view.ViewPager) activity.findViewById(R.id.mViewPager)).setCurrentItem(1);
                settle();
                save(activity, ++screen);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as a settings action, names no class to build, so
            // the walk stops there.
            if (intent == null || intent.getComponent() == null) {
                break;
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
        }
    }

    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms give 3 s of looper time per settle, plus about 0.6 s of real sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view that has not been laid out still
        // yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        // Files are named number-ActivityName.png, e.g. 1-Entry.png, in the screenshots.dir
        // property's folder or target/screenshots.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + file);
    }
}
