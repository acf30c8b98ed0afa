/*
 * Robolectric tests of the search screen, run against the stub app store server. The screen is
 * reached from MainActivity's search button and built as a CommonActivity from the intent that
 * click starts. The search helper types a word, presses search and waits until that word heads the
 * history grid, so each search is finished before the next one starts. The tests cover empty
 * input, result and history counts, history read by a freshly opened screen, a retry after the
 * server is stopped, and the tag search opened through SearchFragment.start.
 */
package com.zenverex.bigeyes.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppStoreServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    /**
     * Clicks the search button on main and builds the CommonActivity that this starts. Each call
     * gives a new screen instance, which the history test uses to read what was stored.
     */
    private static CommonActivity openSearch(MainActivity main) {
        main.findViewById(R.id.mSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    private static void search(CommonActivity screen, final String word) throws Exception {
        ((EditText) screen.findViewById(R.id.editInput)).setText(word);
        screen.findViewById(R.id.btnSearch).performClick();
        final GridView history = screen.findViewById(R.id.tagGridView);
        // Waiting on the history rather than on the result grid ties the wait to this word, since
        // results from an earlier word may already be showing.
        Idle.until("results of " + word, () -> history.getAdapter().getCount() > 0 && word.equals(history.getAdapter().getItem(0)));
    }

    /** Hot keywords come from the server; a keyword finds its games and goes to the front of the history, which keeps 9 across starts. */
    @Test
    public void keywordSearchAndHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonActivity screen = openSearch(main);
        final GridView hot = screen.findViewById(R.id.keysGridView);
        // Four hot keywords from the server mark the screen as loaded before any search.
        Idle.until("hot keywords", () -> hot.getAdapter().getCount() == 4);

        // With the input empty, the search button only raises the input hint toast.
        screen.findViewById(R.id.btnSearch).performClick();
        assertEquals(screen.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());

        search(screen, "racer");
        GridView results = screen.findViewById(R.id.mGridView);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Two stub games match racer.
        assertEquals(2, results.getAdapter().getCount());
        // These nine words follow racer, making ten searches in all. With nine kept, racer is the
        // one pushed out, and soldier, the first of these nine, ends up last.
        String[] words = {"soldier", "puzzle", "fighter", "plumber", "castle", "pocket", "hedgehog", "space", "zombie"};
        for (String word : words) {
            search(screen, word);
        }
        GridView history = screen.findViewById(R.id.tagGridView);
        // Nine items even though ten words were searched: the oldest word, racer, has been
        // dropped.
        assertEquals(9, history.getAdapter().getCount());
        assertEquals("zombie", history.getAdapter().getItem(0));

        // A second screen reads the stored history, which still holds nine words with soldier at
        // index 8.
        CommonActivity again = openSearch(main);
        GridView kept = again.findViewById(R.id.tagGridView);
        assertEquals(9, kept.getAdapter().getCount());
        assertEquals("soldier", kept.getAdapter().getItem(8));
    }

    /** A search that failed can be made again with the same word once the server answers. */
    @Test
    public void sameWordIsSearchedAgainAfterAFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonActivity screen = openSearch(main);
        final GridView hot = screen.findViewById(R.id.keysGridView);
        Idle.until("hot keywords", () -> hot.getAdapter().getCount() == 4);

        // Stopping the server makes the next search fail. The finally block restarts it even if
        // the wait times out, so the following search and later tests still find it.
        AppStoreServer.stop();
        try {
            ((EditText) screen.findViewById(R.id.editInput)).setText("racer");
            screen.findViewById(R.id.btnSearch).performClick();
            Idle.until("failed search", () -> screen.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppStoreServer.start();
        }
        // The same word again; the helper's wait passes once racer heads the history.
        search(screen, "racer");
        // Two results show the retried search received the server's answer.
        assertEquals(2, ((GridView) screen.findViewById(R.id.mGridView)).getAdapter().getCount());
    }

    /** The tag search a game detail opens shows the tag as title, lists its games and is not recorded. */
    @Test
    public void tagSearchFromDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the tag search directly with tag VR. The started intent is then taken from main's
        // shadow instead of coming from a click.
        SearchFragment.start(main, "VR", true, "12");
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final GridView results = screen.findViewById(R.id.mGridView);
        Idle.until("tag results", () -> results.getAdapter().getCount() > 0);
        assertEquals("VR", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        // The search header is hidden and the history grid stays empty, so the tag was not
        // recorded.
        assertEquals(View.GONE, screen.findViewById(R.id.searchHeader).getVisibility());
        assertEquals(0, ((GridView) screen.findViewById(R.id.tagGridView)).getAdapter().getCount());
    }
}
