/*
 * Runs the launcher activity on Robolectric's paused main looper, advancing its clock to find when
 * the splash hands over to BrowserActivity. It then starts that activity from the splash's own
 * intent and checks the child-mode home screen. Run alone, the first test also prints the toolbar
 * title and each grid row. The second test checks that a tap skips the wait and that nothing more
 * is started once the wait has passed.
 */
package com.meldaro.kidsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.meldaro.kidsbrowser.fragments.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job 1: the launcher activity, after the splash time, opens BrowserActivity on the home screen in
 * child mode. Run alone, it prints what the home screen shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestHelp.release();
    }

    @Test
    public void splashOpensHomeInChildMode() {
        // Called here rather than through startBrowser, because the browser is built from the
        // splash's intent below.
        TestHelp.countTasks();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Splitting the wait places the hand-over after 2500 ms and by 3000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // Building from the recorded intent starts the browser with whatever the splash put in
        // that intent.
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, next).setup();
        BrowserActivity browser = controller.get();
        TestHelp.finishTasks();

        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        assertEquals("child mode", toolbar.getTitle().toString());
        assertTrue(browser.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MainFragment);
        NavigationView nav = browser.findViewById(R.id.nav_view);
        // In child mode the drawer hides the settings item.
        assertFalse(nav.getMenu().findItem(R.id.nav_settings_id).isVisible());

        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView grid = browser.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            TextView title = tile.findViewById(R.id.item);
            TextView section = tile.findViewById(R.id.section);
            // A row without an item title is taken as a section header, and its section text is
            // printed.
            System.out.println(title != null ? "Tile: " + title.getText() : "Section: " + section.getText());
        }
    }

    @Test
    public void tapOnSplashOpensBrowserAtOnceAndOnlyOnce() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.splash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Waits past the splash delay. getNextStartedActivity consumes each intent it returns, so
        // null here means the tap's start was the only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
