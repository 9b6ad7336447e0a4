/*
 * One Robolectric test of the list-control screen: deleting a site row, undoing it from the
 * snackbar, and the home grid showing the change afterwards. The screen is reached through a
 * recreated activity, and after each step the database count is checked against the rows shown.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.ModeTest.enterAdultMode;
import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static com.meldaro.kidsbrowser.TestHelp.tile;
import static com.meldaro.kidsbrowser.TestHelp.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.fragments.ListControlFragment;
import com.meldaro.kidsbrowser.fragments.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Job 9: the list-control screen deletes a site, offers undo, and home reloads, after a recreation too. */
@RunWith(RobolectricTestRunner.class)
public class ListControlTest {

    @After
    public void tearDown() {
        TestHelp.release();
    }

    static long storedSites(BrowserActivity activity) throws Exception {
        // Counts rows in the site table, the stored data behind the tiles.
        return DBHelper.getHelper(activity).getDao(SitePreviewItem.class).countOf();
    }

    @Test
    public void deleteUndoAndHomeReloads() throws Exception {
        ActivityController<BrowserActivity> controller = startBrowser();
        enterAdultMode(controller.get());
        // A recreated activity (job 14) must still reload home when the list changes.
        controller.recreate();
        finishTasks();
        BrowserActivity activity = controller.get();
        TestHelp.openDrawerItem(activity, R.id.nav_list_controll_id);

        ListControlFragment screen = (ListControlFragment) shown(activity);
        assertEquals(HomeTest.DEFAULT_TITLES, tiles(screen.getView()));
        // The drawer closing onto the screen once more loads the list again, not twice over.
        screen.perform();
        finishTasks();
        assertEquals(HomeTest.DEFAULT_TITLES, tiles(screen.getView()));

        click(tile(screen.getView(), "Starfall").findViewById(R.id.close_botton));
        // Deletion reaches the database at once, not only the shown row.
        assertEquals(2, storedSites(activity));
        assertEquals(Arrays.asList("PBS Kids", "NatGeo Kids"), tiles(screen.getView()));
        // The snackbar's action button is the undo, and it writes the site back.
        click(activity.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals(3, storedSites(activity));
        assertTrue(tiles(screen.getView()).contains("Starfall"));

        // A quick second tap finds the row already on its way out.
        View close = tile(screen.getView(), "PBS Kids").findViewById(R.id.close_botton);
        // performClick skips finishTasks, so the second click arrives while the first removal is
        // still pending; just one row may go.
        close.performClick();
        click(close);
        assertEquals(2, storedSites(activity));
        activity.onBackPressed();
        finishTasks();
        assertTrue(shown(activity) instanceof MainFragment);
        // Undo put the restored site back after the others, so home now lists it last.
        assertEquals(Arrays.asList("NatGeo Kids", "Starfall"), tiles(shown(activity).getView()));
    }
}
