/*
 * Drives a game detail end to end under Robolectric. MainActivity asks GameDetailFragment to start
 * game "201", and that intent is replayed into a CommonActivity. The test then waits until the
 * server's data has filled in the name. It checks the description, the single tag, the download
 * label, the share panel's last entry putting a link on the clipboard, and the three-page banner
 * whose first page carries the video button. That button's intent is replayed into
 * VideoPlayActivity, and the main looper is moved forward so the player's timed steps run.
 */
package com.zenverex.bigeyes.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.ui.video.VideoPlayActivity;
import com.zenverex.bigeyes.ui.views.DownloadProgressButton;
import com.zenverex.bigeyes.ui.views.ExpandableTextView;
import com.zenverex.bigeyes.ui.views.FlowLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.AppStoreServer;

/**
 * The game detail's own views: description, tags, download word, the share panel's copy-link entry,
 * the screenshot banner and its video button, which plays the trailer in VideoPlayActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailViewsTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    @Test
    public void detailShowsItsViewsAndTheVideoButtonPlaysTheTrailer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not open started activities itself: start only records an intent, and
        // getNextStartedActivity takes it back out.
        GameDetailFragment.start(main, "201");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building CommonActivity with the recorded intent is what actually opens the detail
        // screen.
        Activity detail = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // The detail data arrives asynchronously, so reading tvName before this wait would see
        // empty text; Idle.until repeats the check until the name is not empty.
        Idle.until("game detail", () -> ((TextView) root.findViewById(R.id.tvName)).getText().length() > 0);
        assertEquals("Space Drift", ((TextView) root.findViewById(R.id.tvName)).getText().toString());

        ExpandableTextView desc = root.findViewById(R.id.expand_text_view);
        assertEquals("Drift through the asteroid field in VR.", ((TextView) desc.getChildAt(0)).getText().toString());
        // The description's second child is expected to stay GONE for this one-sentence text.
        assertEquals(View.GONE, desc.getChildAt(1).getVisibility());

        FlowLayout tags = root.findViewById(R.id.flTags);
        assertEquals(1, tags.getChildCount());
        assertEquals("VR", ((TextView) tags.getChildAt(0).findViewById(R.id.tvTag)).getText().toString());

        DownloadProgressButton download = root.findViewById(R.id.btnDownlaod);
        assertEquals(detail.getString(R.string.download_downloadable), download.getText().toString());

        // Share: the panel's own "copy link" entry puts the game's share address on the clipboard.
        root.findViewById(R.id.btnShare).performClick();
        // The share dialog's content frame holds one panel, and its last child is clicked as the
        // copy-link entry, so reordering the panel's entries would click something else.
        ViewGroup panel = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the path suffix is compared, so the host part of the share address is not fixed by
        // the test.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/page/share_201.html"));

        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.mConvenientBanner)).getChildAt(0);
        // Of the three banner pages, the first is the one expected to show the video button.
        assertEquals(3, pager.getAdapter().getCount());
        View video = pager.getChildAt(0).findViewById(R.id.imVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();

        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("/video/201.mp4"));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        View overlay = player.findViewById(R.id.video_start);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Moving the looper 600 ms forward covers the 500 ms delay after prepare before the
        // overlay hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Prepared: the setup log is complete and the overlay is gone 500 ms later; the player has
        // nothing to decode, so it reaches the end, where the activity pauses it and stays open.
        assertTrue(((TextView) player.findViewById(R.id.video_start_info)).getText().toString().endsWith("【完成】\n"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.buffering_indicator).getVisibility());
        // isFinishing staying false shows that reaching the end did not close the player.
        assertFalse(player.isFinishing());
    }
}
