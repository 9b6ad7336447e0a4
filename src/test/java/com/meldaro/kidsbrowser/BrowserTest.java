/*
 * Robolectric tests of the browser screen. The address bar turns text into a URL or a search
 * query, and back walks page history before returning home. Child mode confines links to the start
 * folder of the tile's site, and toolbar search opens one browser screen or reuses it. The static
 * helpers find the shown WebView, type into the bar, follow links through the WebView's client and
 * search from the toolbar, and other test classes call loaded. Robolectric's WebView keeps no
 * history of its own, so enter pushes each loaded URL itself.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.ModeTest.enterAdultMode;
import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.clickTile;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.meldaro.kidsbrowser.fragments.BrowserFragment;
import com.meldaro.kidsbrowser.fragments.MainFragment;
import com.meldaro.kidsbrowser.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4, 5 and 7: the address bar, back and home, the child-mode link filter, toolbar search. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Asset page that the child-mode filter loads in place of a link outside the allowed folder.
     */
    private static final String LOCK_PAGE = "file:///android_asset/lock.html";

    @After
    public void tearDown() {
        TestHelp.release();
    }

    static WebView webView(BrowserActivity activity) {
        return shown(activity).getView().findViewById(R.id.web_view);
    }

    static String loaded(BrowserActivity activity) {
        // Reads the last URL the shadow WebView was asked to load; no page actually loads.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static void enter(BrowserActivity activity, String text) {
        EditText bar = shown(activity).getView().findViewById(R.id.search_bar);
        bar.setText(text);
        // A full key press, down then up, as a hardware Enter key sends it.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs pending tasks so the load has been issued before loaded reads it.
        finishTasks();
        // The WebView's part: the loaded page enters its history.
        shadowOf(webView(activity)).pushEntryToHistory(loaded(activity));
    }

    /** Lets the page's client decide on a link, as the WebView does when the link is tapped. */
    static String followLink(BrowserActivity activity, String url) {
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client handled the navigation itself, loading either the asked URL or the
        // lock page; whichever it loaded is then the last URL on the shadow.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesWordsThenBackAndHome() {
        BrowserActivity activity = startBrowser().get();
        enterAdultMode(activity);
        clickTile(shown(activity).getView(), "Starfall");
        View view = shown(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.search_bar).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.add_button).getVisibility());

        enter(activity, "www.example.org/zoo");
        assertEquals("http://www.example.org/zoo", loaded(activity));
        enter(activity, "cats and dogs");
        // Words with spaces are not an address, so they become a search query with spaces encoded
        // as plus signs.
        assertEquals("https://www.google.com/search?q=cats+and+dogs", loaded(activity));

        // Back goes through the page history first, then home.
        click(view.findViewById(R.id.back_button));
        assertEquals("http://www.example.org/zoo", webView(activity).getOriginalUrl());
        assertTrue(shown(activity) instanceof BrowserFragment);
        // With history back at its first entry, the second press leaves the browser for home.
        click(view.findViewById(R.id.back_button));
        assertTrue(shown(activity) instanceof MainFragment);

        clickTile(shown(activity).getView(), "PBS Kids");
        click(shown(activity).getView().findViewById(R.id.nav_button));
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void childModeKeepsLinksInsideStartFolder() {
        BrowserActivity activity = startBrowser().get();
        clickTile(shown(activity).getView(), "Starfall");

        // A page under the start folder of the tile's URL is loaded as asked.
        assertEquals("https://www.starfall.com/h/abc/letters.html",
                followLink(activity, "https://www.starfall.com/h/abc/letters.html"));
        // Same host but outside the start folder, and below a different host with a matching path:
        // both get the lock page.
        assertEquals(LOCK_PAGE, followLink(activity, "https://www.starfall.com/games/"));
        assertEquals(LOCK_PAGE, followLink(activity, "https://example.org/h/"));

        click(shown(activity).getView().findViewById(R.id.nav_button));
        enterAdultMode(activity);
        clickTile(shown(activity).getView(), "Starfall");
        // In adult mode the filter is off, so the same foreign link loads.
        assertEquals("https://example.org/h/", followLink(activity, "https://example.org/h/"));
    }

    @Test
    public void toolbarSearchOpensAndThenReusesTheBrowser() {
        BrowserActivity activity = startBrowser().get();
        enterAdultMode(activity);

        search(activity, "www.example.org");
        BrowserFragment browser = (BrowserFragment) shown(activity);
        assertEquals("http://www.example.org", loaded(activity));

        search(activity, "red pandas");
        // The second search lands in the same fragment instance rather than stacking a new browser
        // screen.
        assertSame(browser, shown(activity));
        assertEquals("https://www.google.com/search?q=red+pandas", loaded(activity));
    }

    @Test
    public void addressTextIsUrlOnlyWithSchemeOrWww() {
        BrowserActivity activity = startBrowser().get();
        clickTile(shown(activity).getView(), "PBS Kids");
        BrowserFragment browser = (BrowserFragment) shown(activity);

        browser.beginSearch("https://Example.org/a?b=c");
        assertEquals("https://Example.org/a?b=c", loaded(activity));
        browser.beginSearch("WWW.example.org");
        // The www check ignores case, and the case as typed is kept in the loaded URL.
        assertEquals("http://WWW.example.org", loaded(activity));
        browser.beginSearch("example.org");
        // A bare domain with neither scheme nor www counts as words and is searched.
        assertEquals("https://www.google.com/search?q=example.org", loaded(activity));
        browser.beginSearch("ftp://example.org");
        // An ftp scheme does not make an address: the whole text, colon and slashes included, is
        // percent-encoded into the query.
        assertEquals("https://www.google.com/search?q=ftp%3A%2F%2Fexample.org", loaded(activity));
        browser.beginSearch("fish & chips");
        assertEquals("https://www.google.com/search?q=fish+%26+chips", loaded(activity));
    }

    @Test
    public void pageIsAvailableInsideStartFolderOfSameSite() {
        String start = "https://www.example.org/kids/index.html";
        assertTrue(Utils.isPageAvailable(start, "https://www.example.org/kids/games.html"));
        // A www prefix on the host is ignored when comparing sites, and deeper subfolders count as
        // inside.
        assertTrue(Utils.isPageAvailable(start, "https://example.org/kids/zoo/lions.html"));
        assertFalse(Utils.isPageAvailable(start, "https://www.example.org/adults.html"));
        // Matching is by whole folder, so a sibling whose name merely starts with kids is outside.
        assertFalse(Utils.isPageAvailable(start, "https://www.example.org/kidsclub/a.html"));
        assertFalse(Utils.isPageAvailable(start, "https://www.other.org/kids/games.html"));
        // Unparsable text is refused.
        assertFalse(Utils.isPageAvailable(start, "not a url"));
        // A start at the site root allows every path on that host, but not another domain.
        assertTrue(Utils.isPageAvailable("https://example.org/", "https://example.org/any/page"));
        assertFalse(Utils.isPageAvailable("https://example.org/", "https://example.net/"));
    }

    static void search(BrowserActivity activity, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search);
        assertTrue(item.isVisible());
        // The item is expanded before the query is set, as a user opening search would; passing
        // true submits the query as if confirmed.
        MenuItemCompat.expandActionView(item);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
        finishTasks();
    }
}
