/*
 * Static helpers for a WebView-based app: image downscaling and PNG storage in an app folder,
 * keyboard and display queries, fragment transactions, WebView cleanup, and URL checks that decide
 * whether a page stays inside a root page's host and folder. saveBitmap and readBitmap build their
 * paths from the same getFilesDir result, so a file written by one is found by the other under the
 * same name. The public fragment methods all funnel into setFragment. The two getDomainName
 * overloads apply the host rules that isPageAvailable compares.
 */
package com.meldaro.kidsbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class Utils {

    /**
     * Subfolder name appended to the storage directory chosen for saved images.
     */
    public static final String APP_FOLDER = "kids_browser";

    /**
     * Returns 1 when the image already fits both targets. For example, 1600x1200 with 400x300
     * requested gives halves 800 and 600. Factor 1 passes (600>300, 800>400), so it doubles to 2.
     * At 2, 300 is not above 300, so the result is 2 and the image scales to 800x600.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Optionally shrinks the bitmap, encodes it as PNG and writes it to the image folder under
     * imageName. Passing -1 for either size skips scaling. PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    public static void saveBitmap(Context context, Bitmap image,
                                  String imageName, int reqWidth, int reqHeight) throws IOException {
        if (reqWidth != -1 && reqHeight != -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are set, since calculateInSampleSize reads nothing else
            // from the options.
            options.outWidth = image.getWidth();
            options.outHeight = image.getHeight();
            int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Integer division of the real size by the factor gives the target size. With
            // filtering off, no bilinear smoothing is applied.
            image = Bitmap.createScaledBitmap(image, image.getWidth()/ inSampleSize, image.getHeight()/ inSampleSize, false);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String folder = getFilesDir(context);
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            // The result of mkdirs is not checked; if the folder still cannot be made, the file
            // calls below throw IOException.
            folderFile.mkdirs();
        }
        File f = new File(folder + File.separator + imageName);
        f.createNewFile();
        // createNewFile leaves an existing file in place, and opening the stream truncates it, so
        // saving under a name already used replaces the old image.
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            fo.close();
        }
    }

    /**
     * Reads a file written by saveBitmap from the same folder. decodeFile returns null when the
     * file is missing or cannot be decoded.
     */
    public static Bitmap readBitmap(Context context, String imageName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(
                getFilesDir(context) + File.separator + imageName, options);
    }

    /**
     * Returns the image folder path under the app-specific external files directory. If that
     * lookup throws, it uses internal storage instead. APP_FOLDER is appended in both cases.
     */
    private static String getFilesDir(Context context) {
        String images_path;
        try {
            File filesDir = context.getExternalFilesDir(null);
            // Fall back to internal storage when external storage is unavailable
            if (filesDir == null) {
                filesDir = context.getFilesDir();
            }
            images_path = filesDir
                    + File.separator + APP_FOLDER;
        } catch (Exception e) {
            images_path = context.getFilesDir()
                    + File.separator + APP_FOLDER;
        }
        return images_path;
    }

    /**
     * Needs a focused view in the activity, because the window token comes from getCurrentFocus,
     * which returns null when nothing has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Takes the token from the given view, so it does not depend on which view has focus.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }


    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                                                            Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Fills a new DisplayMetrics from the default display on each call. The width and height
     * helpers below repeat this rather than caching it.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    public static int getDisplayWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * Creates the fragment by reflection, so it needs an accessible no-argument constructor or
     * newInstance throws. With addToBackStack, it adds the fragment over the container's contents
     * and records the transaction, so Back removes it. Otherwise it replaces the container's
     * contents and records nothing.
     */
    public static <T extends Fragment> void setFragment(Class<T> fragment, Bundle args, FragmentManager fm, int id, boolean addToBackStack, String tag) throws IllegalAccessException, InstantiationException {
        T instance = fragment.newInstance();
        instance.setArguments(args);
        FragmentTransaction transaction = fm.beginTransaction();

        if (addToBackStack) {
            transaction.add(id, instance, tag);
            transaction.addToBackStack(null);
        } else {
            transaction.replace(id, instance, tag);
        }
        // commit schedules the transaction rather than running it at once. Calling it after the
        // activity has saved its state throws IllegalStateException.
        transaction.commit();
    }

    public static <T extends Fragment> void replaceFragment(Class<T> fragment, Bundle args, FragmentManager fm, int id, String tag) throws IllegalAccessException, InstantiationException {
        setFragment(fragment, args, fm, id, false, tag);
    }

    public static <T extends Fragment> void replaceFragment(Class<T> fragment, Bundle args, FragmentManager fm, int id) throws IllegalAccessException, InstantiationException {
        setFragment(fragment, args, fm, id, false, null);
    }

    public static <T extends Fragment> void addFragment(Class<T> fragment, Bundle args, FragmentManager fm, int id, String tag) throws IllegalAccessException, InstantiationException {
        setFragment(fragment, args, fm, id, true, tag);
    }

    /**
     * True on API level 11 and later.
     */
    public static boolean postHoneycomb () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Copies the drawing cache into a new bitmap while the cache is still enabled, then turns the
     * cache off, so the caller gets a copy that does not depend on the cache.
     */
    public static Bitmap makeScreenshot(View viewFrame) {
        viewFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(viewFrame.getDrawingCache());
        viewFrame.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Clears history and the cache, including disk files, then loads a blank page so the previous
     * page's content is dropped.
     */
    public static void releaseWebView(WebView webView) {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.freeMemory();
    }

    public static String getDomainName(String url) {
        String domain = "";
        try {
        URI uri = new URI(url);
        domain = uri.getHost();
        if (domain == null) {
            domain = "";
        } else if (domain.startsWith("www.")) {
            domain = domain.substring(4);
        }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return domain;
    }

    public static String getDomainName(URI uri) {
        String domain = uri.getHost();
        if ( domain == null ) {
            domain = "";
        }
        else if (domain.startsWith("www.")) {
            domain = domain.substring(4);
        }
        return domain;
    }

    /**
     * Drops the last path segment unless the path ends in a slash or has none.
     * "/kids/games/page.html" gives "/kids/games", "/kids/" stays as it is, "page" stays "page",
     * and "/page.html" gives an empty string.
     */
    public static String getFolder(String path) {
        return !path.endsWith("/") && path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : path;
    }

    public static boolean isPageAvailable(String rootPage, String nextPage) {
        boolean isAvailable = false;
        try {
            URI rootUri = new URI(rootPage);
            String rootDomain = Utils.getDomainName(rootUri);
            URI nextUri = new URI(nextPage);
            String nextDomain = Utils.getDomainName(nextUri);
            L.e(rootDomain);
            L.e(nextDomain);
            if (nextDomain.equals(rootDomain)) {

                String rootFolder = rootUri.getPath();
                String newFolder = nextUri.getPath();

                rootFolder = Utils.getFolder(rootFolder);
                newFolder = Utils.getFolder(newFolder);

                // A leading slash puts an empty string first. Root "/kids/games/index.html" has
                // folder "/kids/games", which splits into "", "kids" and "games". Next
                // "/kids/games/puzzles/a.html" splits into "", "kids", "games" and "puzzles",
                // which starts with all three root segments, so it is allowed. "/kids/a.html" has
                // only two segments and is refused.
                String[] rootFolders = rootFolder.split("/");

                String[] newFolders = newFolder.split("/");

                // Only a folder made of slashes, such as "/", splits into no segments. An empty
                // folder splits into one empty segment and goes on to the comparison below.
                if (rootFolders.length == 0) {
                    // Root page is the site root, so every page of the domain is allowed
                    isAvailable = true;
                } else if (newFolders.length < rootFolders.length){
                    isAvailable = false;
                } else {
                    boolean sameOffFolders = true;
                    // Forward through each folder in the requested path
                    for (int i = 0; i < rootFolders.length; i++) {
                        // Segments are compared whole and from the start, so root folder "kids"
                        // does not match "kidsgames".
                        if( !rootFolders[i].equals(newFolders[i])) {
                            isAvailable = false;
                            sameOffFolders = false;
                            break;
                        }
                    }
                    if ( sameOffFolders ) {
                        isAvailable = true;
                    }
                }

            } else {
                isAvailable = false;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * From API 11 on, plain execute runs tasks one at a time, so the shared thread pool is passed
     * explicitly to let tasks run concurrently.
     */
    public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... params) {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
            task.execute(params);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
