/*
 * Robolectric tests of switching between child and adult mode through a PIN dialog, and of what
 * survives recreation and process death. The static helpers read the PIN dialog's fields and
 * status line, enter adult mode, check the adult-only drawer items, the toolbar title and the
 * search item, and kill and restart the process. Other test classes reuse enterAdultMode. The
 * drawer's mode item toggles: from child mode it opens the dialog, from adult mode it switches
 * back without one.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.TestHelp.chooseDrawerItem;
import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.finishTasks;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.meldaro.kidsbrowser.fragments.AboutFragment;
import com.meldaro.kidsbrowser.fragments.ListControlFragment;
import com.meldaro.kidsbrowser.fragments.MainFragment;
import com.meldaro.kidsbrowser.fragments.PasswordDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6 and 14: adult mode behind a PIN, and the state kept across recreation. */
@RunWith(RobolectricTestRunner.class)
public class ModeTest {

    @After
    public void tearDown() {
        TestHelp.release();
    }

    static Dialog pinDialog(BrowserActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PasswordDialog.TAG);
        // Null when no dialog fragment is attached or its dialog has been dismissed, so callers
        // can test whether the dialog is up.
        return fragment == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    static void type(Dialog dialog, int fieldId, String text) {
        ((EditText) dialog.findViewById(fieldId)).setText(text);
    }

    static String status(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.error_info)).getText().toString();
    }

    static int statusColor(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.error_info)).getCurrentTextColor();
    }

    /** Enters adult mode from the drawer, setting the PIN 1234 when none is stored. */
    static void enterAdultMode(BrowserActivity activity) {
        chooseDrawerItem(activity, R.id.mode_id);
        Dialog dialog = pinDialog(activity);
        type(dialog, R.id.password, "1234");
        // The repeat field is shown only when no PIN is stored yet, so this helper works both for
        // first-time setup and for a later entry.
        if (dialog.findViewById(R.id.repeat_password).isShown()) {
            type(dialog, R.id.repeat_password, "1234");
        }
        click(dialog.findViewById(R.id.ok_button));
    }

    static boolean adultItemsShown(BrowserActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The four adult-only items must share one visibility; any mismatch fails here rather than
        // returning a mixed answer.
        boolean shown = menu.findItem(R.id.nav_settings_id).isVisible();
        assertEquals(shown, menu.findItem(R.id.nav_list_controll_id).isVisible());
        assertEquals(shown, menu.findItem(R.id.nav_our_apps_id).isVisible());
        assertEquals(shown, menu.findItem(R.id.nav_about_id).isVisible());
        return shown;
    }

    /**
     * The toolbar title reads adult mode or child mode, so it serves as the mode indicator.
     */
    static String title(BrowserActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    static boolean searchShown(BrowserActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search)
                .isVisible();
    }

    @Test
    public void pinGuardsAdultMode() {
        BrowserActivity activity = startBrowser().get();
        // Colors are read from resources, so the status line is compared against whatever the app
        // defines.
        int match = activity.getResources().getColor(R.color.passw_match_color);
        int mismatch = activity.getResources().getColor(R.color.passw_mismatch_color);

        // No PIN stored: a new one, typed twice.
        chooseDrawerItem(activity, R.id.mode_id);
        Dialog dialog = pinDialog(activity);
        type(dialog, R.id.password, "1234");
        type(dialog, R.id.repeat_password, "12");
        assertEquals("PINs do not match", status(dialog));
        assertEquals(mismatch, statusColor(dialog));
        click(dialog.findViewById(R.id.ok_button));
        assertTrue(dialog.isShowing());
        // An empty repeat field reports an incorrect password rather than a mismatch.
        type(dialog, R.id.repeat_password, "");
        assertEquals("incorrect password", status(dialog));
        type(dialog, R.id.repeat_password, "1234");
        assertEquals("PINs match", status(dialog));
        assertEquals(match, statusColor(dialog));
        click(dialog.findViewById(R.id.ok_button));
        // Matching PINs store the PIN and switch mode: the title, the adult items and toolbar
        // search all change together.
        assertFalse(dialog.isShowing());
        assertEquals("adult mode", title(activity));
        assertTrue(adultItemsShown(activity));
        assertTrue(searchShown(activity));

        // Back to child mode with no PIN.
        chooseDrawerItem(activity, R.id.mode_id);
        assertNull(pinDialog(activity));
        assertEquals("child mode", title(activity));
        assertFalse(adultItemsShown(activity));
        assertFalse(searchShown(activity));

        // PIN stored: a wrong one is refused, the right one lets in.
        chooseDrawerItem(activity, R.id.mode_id);
        dialog = pinDialog(activity);
        // With a PIN now stored, the dialog asks for it once.
        assertFalse(dialog.findViewById(R.id.repeat_password).isShown());
        type(dialog, R.id.password, "4321");
        click(dialog.findViewById(R.id.ok_button));
        // A wrong PIN keeps the dialog up with the error and leaves the mode unchanged; the same
        // dialog then accepts the right PIN.
        assertEquals("incorrect password", status(dialog));
        assertEquals("child mode", title(activity));
        type(dialog, R.id.password, "1234");
        click(dialog.findViewById(R.id.ok_button));
        assertEquals("adult mode", title(activity));
        assertTrue(adultItemsShown(activity));
    }

    @Test
    public void recreationKeepsModeScreenAndBackArrow() {
        ActivityController<BrowserActivity> controller = startBrowser();
        enterAdultMode(controller.get());
        chooseDrawerItem(controller.get(), R.id.nav_about_id);

        controller.recreate();
        finishTasks();
        BrowserActivity activity = controller.get();
        // Mode survives recreation, along with the shown screen and the checked drawer item.
        assertEquals("adult mode", title(activity));
        assertTrue(adultItemsShown(activity));
        assertTrue(shown(activity) instanceof AboutFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_about_id, nav.getCheckedItem().getItemId());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The back arrow: the navigation button goes back home instead of opening the drawer.
        click(TestHelp.navigationButton(toolbar));
        assertTrue(shown(activity) instanceof MainFragment);
    }

    /**
     * The system kills the process behind the activity and later starts it again from its saved
     * state: every fragment is made anew.
     */
    static ActivityController<BrowserActivity> restartProcess(
            ActivityController<BrowserActivity> controller) {
        Bundle state = new Bundle();
        // State is saved after stop, as the system does before killing a stopped activity, and
        // destroy ends the old instance so nothing carries over but the Bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        ActivityController<BrowserActivity> restarted =
                Robolectric.buildActivity(BrowserActivity.class).setup(state);
        finishTasks();
        return restarted;
    }

    @Test
    public void screensAreBuiltAgainAfterRotationAndProcessDeath() {
        ActivityController<BrowserActivity> controller = startBrowser();
        controller.recreate();
        finishTasks();
        // The view's context being the new activity shows the fragment's view was rebuilt rather
        // than kept from the old one.
        assertSame(controller.get(), shown(controller.get()).getView().getContext());
        controller = restartProcess(controller);
        // After the restart, home lists the stored defaults again.
        assertEquals(HomeTest.DEFAULT_TITLES, TestHelp.tiles(shown(controller.get()).getView()));

        // Repeats the same checks from the all-user-sites screen.
        click(shown(controller.get()).getView().findViewById(R.id.dots_id));
        controller.recreate();
        finishTasks();
        assertSame(controller.get(), shown(controller.get()).getView().getContext());
        assertEquals(HomeTest.DEFAULT_TITLES, TestHelp.tiles(shown(controller.get()).getView()));
        controller = restartProcess(controller);
        assertEquals(HomeTest.DEFAULT_TITLES, TestHelp.tiles(shown(controller.get()).getView()));

        TestHelp.clickTile(shown(controller.get()).getView(), "Starfall");
        controller = restartProcess(controller);
        // The browser screen restores the site it had loaded.
        assertEquals("https://www.starfall.com/h/", BrowserTest.loaded(controller.get()));

        click(shown(controller.get()).getView().findViewById(R.id.nav_button));
        enterAdultMode(controller.get());
        TestHelp.openDrawerItem(controller.get(), R.id.nav_list_controll_id);
        // List control, an adult-only screen, comes back after a restart with its view built.
        controller = restartProcess(controller);
        assertTrue(shown(controller.get()) instanceof ListControlFragment);
        assertNotNull(shown(controller.get()).getView());
    }
}
