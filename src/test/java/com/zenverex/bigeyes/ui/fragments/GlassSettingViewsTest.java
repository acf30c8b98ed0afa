/*
 * Opens the glass setting screen from MainActivity through GlassSettingFragment.start and waits
 * for the banner adapter as the sign that server data has loaded. It picks the last model in the
 * first vendor spinner through the spinner's popup list. The choice must then show in the spinner,
 * in the current-glass label, in GlassUtils.getGlassKey and in a newly built MainActivity. Last,
 * it clicks the first of two banner pages and replays the resulting intent into WebViewActivity to
 * check its title and loaded url.
 */
package com.zenverex.bigeyes.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenverex.bigeyes.Idle;
import com.zenverex.bigeyes.MainActivity;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.CommonActivity;
import com.zenverex.bigeyes.ui.activitys.WebViewActivity;
import com.zenverex.bigeyes.ui.views.spinner.MaterialSpinner;
import com.zenverex.util.GlassUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppStoreServer;

/**
 * The glass screen's vendor spinners and its banner: a model picked from a spinner is shown and
 * saved, and the url banner opens its page in WebViewActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GlassSettingViewsTest {

    @BeforeClass
    public static void startServer() {
        AppStoreServer.start();
    }

    @Test
    public void spinnerChoiceIsSavedAndUrlBannerOpensItsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlassSettingFragment.start(main);
        Activity glass = Robolectric.buildActivity(CommonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager banner = (ViewPager) ((ViewGroup) glass.findViewById(R.id.mConvenientBanner)).getChildAt(0);
        // The banner's adapter is set only once the glass data has come back, so its presence
        // stands for the screen being loaded.
        Idle.until("glass banners", () -> banner.getAdapter() != null);

        GridView grid = glass.findViewById(R.id.mGridView);
        MaterialSpinner spinner = grid.getChildAt(0).findViewById(R.id.mMaterialSpinner);
        spinner.performClick();
        // The spinner shows its choices in a PopupWindow, which Robolectric records on the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // The expected label is read from the adapter before the click, so it does not come from
        // the spinner under test.
        String picked = list.getAdapter().getItem(list.getAdapter().getCount() - 1).toString();
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(picked, spinner.getText().toString());
        assertTrue(((TextView) glass.findViewById(R.id.tvCurrentGlass)).getText().toString().endsWith(picked));
        // The second element of the stored glass key is compared with the picked name.
        assertEquals(picked, GlassUtils.getGlassKey(glass)[1]);
        // A fresh MainActivity reads the saved choice, which shows the choice outlived the glass
        // screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(picked, ((TextView) again.findViewById(R.id.tvGlassName)).getText().toString());

        // ad_list's first gamedetailpicture banner is the "Glasses" page.
        assertEquals(2, banner.getAdapter().getCount());
        // Clicking the first banner page records an intent instead of opening a screen, as with
        // the other starts here.
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(glass).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Glasses", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The url is checked by suffix only, so the server's host and port are left free.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("/page/glasses.html"));
    }
}
