/*
 * Robolectric tests of the about screen text and of the our-apps page chosen by the default
 * locale, each reached from the drawer after switching to adult mode. The default locale is
 * changed mid-test, so it is captured when the test is built and put back after each test,
 * together with the shared state released by TestHelp.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.ModeTest.enterAdultMode;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.openDrawerItem;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

/** Jobs 12 and 13: the about and our-apps screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Captured when the runner constructs the test instance, before any test body changes the
     * default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        TestHelp.release();
    }

    @Test
    public void aboutShowsNameVersionAndYear() {
        BrowserActivity activity = startBrowser().get();
        enterAdultMode(activity);
        openDrawerItem(activity, R.id.nav_about_id);

        TextView text = shown(activity).getView().findViewById(R.id.about_text);
        TextView text2 = shown(activity).getView().findViewById(R.id.about_text_2);
        assertEquals("Kids Browser, version 1.0.0", text.getText().toString());
        // The year is read from the clock at run time, so the expectation follows the current year
        // rather than a fixed one.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR), text2.getText().toString());
    }

    @Test
    public void ourAppsLoadsPageInDeviceLanguage() {
        BrowserActivity activity = startBrowser().get();
        enterAdultMode(activity);

        // The two locales show the mapping: German lands on the English page, and Kazakh below on
        // the Russian one.
        Locale.setDefault(Locale.GERMAN);
        openDrawerItem(activity, R.id.nav_our_apps_id);
        assertEquals("http://promo.example/android/en/apps/index.html", ourAppsPage(activity));

        // Back leaves the our-apps screen, and pending tasks are run so the drawer item can be
        // opened afresh under the new locale.
        activity.onBackPressed();
        finishTasks();
        Locale.setDefault(new Locale("kk"));
        openDrawerItem(activity, R.id.nav_our_apps_id);
        assertEquals("http://promo.example/android/ru/apps/index.html", ourAppsPage(activity));
    }

    private static String ourAppsPage(BrowserActivity activity) {
        WebView webView = shown(activity).getView().findViewById(R.id.our_apps_webview);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
