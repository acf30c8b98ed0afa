/*
 * Opens the detail for game 201 and follows its history-version button into a second
 * CommonActivity. It waits for two version rows and checks that the second reads the version label
 * followed by 2.5. Clicking that row's download button must add exactly one row to the Downloads
 * provider, under the gameid 201_2.5, which joins the game id and version with an underscore.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.providers.downloads.Downloads;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryVersionFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /** A game detail lists the older versions; downloading one queues it under its own id. */
    @Test
    public void olderVersionIsQueued() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameDetailFragment.start(main, "201");
        final CommonActivity detail = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The history button is only clicked after the name is filled, which shows the detail's
        // data is in place.
        Idle.until("detail", () -> ((TextView) detail.findViewById(R.id.tvName)).length() > 0);
        detail.findViewById(R.id.btnHistoryVersion).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CommonActivity history = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        final ListView versions = history.findViewById(R.id.mListView);
        // Both the adapter and exactly two row views are awaited, since the versions list is
        // filled asynchronously.
        Idle.until("versions", () -> versions.getAdapter() != null && versions.getChildCount() == 2);
        assertEquals(history.getString(R.string.version) + "2.5", ((TextView) versions.getChildAt(1).findViewById(R.id.tvVersion)).getText().toString());

        versions.getChildAt(1).findViewById(R.id.btnDownload).performClick();
        Idle.until("queued row", () -> {
            // The provider is polled because queuing happens asynchronously; each pass closes its
            // cursor and treats a null cursor as not found.
            Cursor c = history.getContentResolver().query(Downloads.CONTENT_URI, null, "gameid=?", new String[]{"201_2.5"}, null);
            boolean found = c != null && c.getCount() == 1;
            if (c != null) {
                c.close();
            }
            return found;
        });
    }
}
