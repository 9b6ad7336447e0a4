/*
 * Changes the search engine and the PIN through the settings screen in adult mode. It then checks
 * that a search uses the new engine and that only the new PIN reopens adult mode. The steps depend
 * on their order: the settings rows are tapped, the activity is recreated while the PIN dialog is
 * open, and later steps use the activity the controller holds after that.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.ModeTest.enterAdultMode;
import static com.meldaro.kidsbrowser.ModeTest.pinDialog;
import static com.meldaro.kidsbrowser.ModeTest.status;
import static com.meldaro.kidsbrowser.ModeTest.title;
import static com.meldaro.kidsbrowser.ModeTest.type;
import static com.meldaro.kidsbrowser.TestHelp.chooseDrawerItem;
import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.clickTile;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.meldaro.kidsbrowser.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: the search engine setting and changing the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        TestHelp.release();
    }

    /**
     * Taps a row the way the list's click listener sees it. getChildAt counts only rows that are
     * laid out, so the position must be on screen. finishTasks then lets any AsyncTask started by
     * the tap end.
     */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        finishTasks();
    }

    @Test
    public void searchEngineAndChangePin() {
        ActivityController<BrowserActivity> controller = startBrowser();
        BrowserActivity activity = controller.get();
        enterAdultMode(activity);
        TestHelp.openDrawerItem(activity, R.id.nav_settings_id);
        SettingsFragment settings = (SettingsFragment) shown(activity);
        ListView list = (ListView) settings.getView();
        String key = activity.getString(R.string.key_search_pref);
        // The summary shows the engine's name, while the stored value is its URL template, which
        // is checked after the change.
        assertEquals("Google", settings.findPreference(key).getSummary().toString());

        clickRow(list, 0);
        // The first row opens a list dialog, and the latest AlertDialog is taken as the engine
        // chooser.
        ListView engines = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        clickRow(engines, 1);
        assertEquals("Bing", settings.findPreference(key).getSummary().toString());
        assertEquals("https://www.bing.com/search?q=%s",
                PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));

        // The second row opens the PIN dialog, and recreate rebuilds the activity as a rotation
        // does.
        clickRow(list, 1);
        // A rotation keeps the dialog asking for a new PIN.
        controller.recreate();
        finishTasks();
        // The old activity is gone after recreate, so the dialog is looked up on the new one.
        activity = controller.get();
        Dialog dialog = pinDialog(activity);
        // A visible repeat field shows the dialog is still asking for a new PIN after the rebuild.
        assertTrue(dialog.findViewById(R.id.repeat_password).isShown());
        type(dialog, R.id.password, "9999");
        type(dialog, R.id.repeat_password, "9999");
        click(dialog.findViewById(R.id.ok_button));

        activity.onBackPressed();
        finishTasks();
        clickTile(shown(activity).getView(), "Starfall");
        BrowserTest.enter(activity, "space rockets");
        // The query goes into the Bing template from the preference, with its space encoded as a
        // plus.
        assertEquals("https://www.bing.com/search?q=space+rockets", BrowserTest.loaded(activity));

        click(shown(activity).getView().findViewById(R.id.nav_button));
        // The mode item is chosen twice, and the PIN dialog is expected after the second choice.
        chooseDrawerItem(activity, R.id.mode_id);
        chooseDrawerItem(activity, R.id.mode_id);
        dialog = pinDialog(activity);
        type(dialog, R.id.password, "1234");
        click(dialog.findViewById(R.id.ok_button));
        // The old PIN 1234 must now be refused, and the dialog stays open for another try.
        assertEquals("incorrect password", status(dialog));
        type(dialog, R.id.password, "9999");
        click(dialog.findViewById(R.id.ok_button));
        assertFalse(dialog.isShowing());
        assertEquals("adult mode", title(activity));
    }
}
