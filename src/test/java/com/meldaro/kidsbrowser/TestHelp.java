package com.meldaro.kidsbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.kidsbrowser.db.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the browser as the splash does and drives it as a user does. The app's AsyncTasks run on
 * their real background pool through a counter: finishTasks lets them end and runs what they post
 * on the main looper.
 */
public class TestHelp {

    private static final AtomicInteger running = new AtomicInteger();

    private static final Executor COUNTED = command -> {
        running.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                command.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    /** Counts the app's AsyncTasks from now on, until the test ends. */
    public static void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
    }

    public static ActivityController<BrowserActivity> startBrowser() {
        countTasks();
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class).setup();
        finishTasks();
        return controller;
    }

    /** Closes the database that DBHelper keeps in a static field, for the next test's app. */
    public static void release() {
        finishTasks();
        DBHelper.releaseHelper();
    }

    public static void finishTasks() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            main.idle();
            if (running.get() == 0 && main.isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("tasks still running");
    }

    public static Fragment shown(BrowserActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The titles of the tiles that a grid shows. */
    public static List<String> tiles(View root) {
        RecyclerView grid = root.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.item);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    public static void click(View view) {
        view.performClick();
        finishTasks();
    }

    /** The toolbar's navigation button: the drawer icon or the back arrow. */
    public static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton) {
                return child;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Opens the drawer from the toolbar's navigation button, taps the item with this id and lets
     * the drawer close, as a user does.
     */
    public static void openDrawerItem(BrowserActivity activity, int id) {
        click(navigationButton((Toolbar) activity.findViewById(R.id.toolbar)));
        runFrames(activity);
        chooseDrawerItem(activity, id);
        runFrames(activity);
        finishTasks();
    }

    /** Taps the drawer's item with this id, as a user does. */
    public static void chooseDrawerItem(BrowserActivity activity, int id) {
        View item = findItemView(activity.findViewById(R.id.nav_view), id);
        if (item == null) {
            throw new AssertionError("the drawer shows no such item");
        }
        click(item);
    }

    private static View findItemView(View view, int id) {
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData() != null
                && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItemView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The screen's part for one second: Robolectric draws no frames, and the drawer moves only
     * while it is drawn.
     */
    public static void runFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** The row or tile of a grid whose title is the given one. */
    public static View tile(View root, String title) {
        RecyclerView grid = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = grid.getChildAt(i).findViewById(R.id.item);
            if (item != null && title.equals(item.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + title);
    }

    public static void clickTile(View root, String title) {
        click(tile(root, title));
    }
}
