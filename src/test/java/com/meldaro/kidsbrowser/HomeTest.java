/*
 * Robolectric tests of the home grid. First start stores three default sites in the database and
 * shows them under a user sites header, and an empty table shows a single no-items row. A tile
 * opens its site in a browser with a read-only address bar, and the dots open a screen of all user
 * sites. The last test drops the site table so that each batch write in DBHelper fails, then
 * checks that none left an open transaction or a held connection.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.clickTile;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static com.meldaro.kidsbrowser.TestHelp.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.fragments.BrowserFragment;
import com.meldaro.kidsbrowser.fragments.MainFragment;
import com.meldaro.kidsbrowser.fragments.UsersPreviewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Jobs 2, 3 and 10: the home grid, opening a site, all user sites. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Titles of the default sites, in the order that home and the previews screen list them.
     */
    static final List<String> DEFAULT_TITLES =
            Arrays.asList("PBS Kids", "Starfall", "NatGeo Kids");

    @After
    public void tearDown() {
        TestHelp.release();
    }

    @Test
    public void firstRunStoresDefaultSitesAndShowsTheirTiles() throws Exception {
        BrowserActivity activity = startBrowser().get();

        // Reads the table directly to see what first start wrote, independent of the UI.
        List<SitePreviewItem> stored = DBHelper.getHelper(activity).getDao(SitePreviewItem.class)
                .queryForAll();
        assertEquals(3, stored.size());
        // Checks one row's columns, including the image file name, rather than all three rows.
        assertEquals("Starfall", stored.get(1).getTitle());
        assertEquals("https://www.starfall.com/h/", stored.get(1).getUrl());
        assertEquals("img1", stored.get(1).getImageFileName());

        View home = shown(activity).getView();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertEquals("user sites",
                ((TextView) grid.getChildAt(0).findViewById(R.id.section)).getText().toString());
        assertEquals(DEFAULT_TITLES, tiles(home));
        ImageView image = grid.getChildAt(1).findViewById(R.id.image_view);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void emptyTableShowsNoItemsRow() {
        // Marks first start as already done, so no defaults are written and the table stays empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("inited", true).commit();
        BrowserActivity activity = startBrowser().get();

        RecyclerView grid = shown(activity).getView().findViewById(R.id.recycler_view);
        // The grid then holds one row, the header view reading no items.
        assertEquals(1, grid.getChildCount());
        assertEquals("no items",
                ((TextView) grid.getChildAt(0).findViewById(R.id.section)).getText().toString());
    }

    @Test
    public void tileOpensSiteInLockedBar() {
        BrowserActivity activity = startBrowser().get();

        clickTile(shown(activity).getView(), "Starfall");

        BrowserFragment browser = (BrowserFragment) shown(activity);
        View view = browser.getView();
        WebView webView = view.findViewById(R.id.web_view);
        // In child mode the tile's URL loads as is; the locked bar shows it, while the editable
        // bar and the add button are gone.
        assertEquals("https://www.starfall.com/h/", shadowOf(webView).getLastLoadedUrl());
        EditText locked = view.findViewById(R.id.locked_search_bar);
        assertEquals(View.VISIBLE, locked.getVisibility());
        assertEquals("https://www.starfall.com/h/", locked.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.search_bar).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.add_button).getVisibility());
    }

    @Test
    public void dotsOpenAllUserSites() {
        BrowserActivity activity = startBrowser().get();
        // Only the user section has a previews screen: any other opens nothing.
        activity.openSitePreviewFragment(false);
        finishTasks();
        assertTrue(shown(activity) instanceof MainFragment);

        click(shown(activity).getView().findViewById(R.id.dots_id));
        UsersPreviewsFragment previews = (UsersPreviewsFragment) shown(activity);
        assertEquals(DEFAULT_TITLES, tiles(previews.getView()));
        // System back and the screen's own back button should each return home, so each path is
        // tried in turn.
        activity.onBackPressed();
        finishTasks();
        assertTrue(shown(activity) instanceof MainFragment);

        click(shown(activity).getView().findViewById(R.id.dots_id));
        previews = (UsersPreviewsFragment) shown(activity);
        click(previews.getView().findViewById(R.id.back_button));
        assertTrue(shown(activity) instanceof MainFragment);
        finishTasks();

        click(shown(activity).getView().findViewById(R.id.dots_id));
        // A tile on the previews screen opens the browser just as a home tile does.
        clickTile(shown(activity).getView(), "PBS Kids");
        WebView webView = shown(activity).getView().findViewById(R.id.web_view);
        assertEquals("https://pbskids.org/", shadowOf(webView).getLastLoadedUrl());
    }

    /** A batch write that fails rolls its transaction back and releases the thread connection. */
    @Test
    public void failedBatchWritesEndTheirTransaction() throws Exception {
        DBHelper db = DBHelper.getHelper(RuntimeEnvironment.getApplication());
        // Dropping the table makes each write below fail; false makes the drop itself throw if it
        // cannot drop.
        TableUtils.dropTable(db.getConnectionSource(), SitePreviewItem.class, false);
        List<SitePreviewItem> items = Arrays.asList(new SitePreviewItem("a"));

        // Each call returns without throwing even though its write fails, and the check after it
        // looks at what the failure left behind.
        db.createOrUpdate(items, SitePreviewItem.class);
        assertEnded(db);
        db.createIfNotExists(items, SitePreviewItem.class);
        assertEnded(db);
        db.create(items, SitePreviewItem.class);
        assertEnded(db);
        db.deleteFromTable(items, SitePreviewItem.class);
        assertEnded(db);
        db.deleteByField(items, SitePreviewItem.URL, "x", SitePreviewItem.class);
        assertEnded(db);
    }

    private static void assertEnded(DBHelper db) throws Exception {
        // No transaction left open on the writable database, and no special connection still saved
        // for this thread.
        assertFalse(db.getWritableDatabase().inTransaction());
        assertNull(db.getConnectionSource().getSpecialConnection(null));
    }
}
