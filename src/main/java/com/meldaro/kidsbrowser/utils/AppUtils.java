/*
 * Seeds first-run content: copies three bundled drawables into the image folder as PNG files, sets
 * an init flag and a current index in default shared preferences, then saves three site preview
 * items built from the title and URL string arrays through the database helper. Images go through
 * Utils.saveBitmap, so they land in the same folder Utils.readBitmap reads from.
 */
package com.meldaro.kidsbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;

import java.io.IOException;
import java.util.ArrayList;

public class AppUtils {

    public static ArrayList<SitePreviewItem> getRecomendedSitesList(int startIndex, int itemsCount) {
        return new ArrayList<SitePreviewItem>();
    }

    /**
     * The "inited" flag gates the whole body, so once it is committed later calls do nothing. An
     * IOException that comes before the flag is written leaves setup to be retried on the next
     * call. One that comes after it skips the database rows, and setup is not tried again.
     */
    public static void createInitPages(Context context) {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean inited = defaultSharedPreferences.getBoolean("inited", false);
            if (!inited) {
                saveBitmapFromRes(context, R.drawable.img0, "img0");
                saveBitmapFromRes(context, R.drawable.img1, "img1");
                saveBitmapFromRes(context, R.drawable.img2, "img2");
                // Stores 3 under the current index key, one past the last of the names img0, img1
                // and img2 used here.
                defaultSharedPreferences.edit().putBoolean("inited", true).
                        putLong(context.getString(R.string.current_index_pref), 3).commit();

                ArrayList<SitePreviewItem> sitePreviewItems = new ArrayList<SitePreviewItem>();
                // The two arrays are read by position, so title i goes with URL i. Each needs at
                // least three entries, or the indexing below throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] defaultSitesTitles = context.getResources().getStringArray(R.array.default_sites_titles);
                String[] defaultSitesUrls = context.getResources().getStringArray(R.array.default_sites_url);
                sitePreviewItems.add(createDefaultSitePreview(context, R.drawable.img0, "img0", defaultSitesUrls[0], defaultSitesTitles[0]));
                sitePreviewItems.add(createDefaultSitePreview(context, R.drawable.img1, "img1", defaultSitesUrls[1], defaultSitesTitles[1]));
                sitePreviewItems.add(createDefaultSitePreview(context, R.drawable.img2, "img2", defaultSitesUrls[2], defaultSitesTitles[2]));

                DBHelper.getHelper(context).
                        createOrUpdate(sitePreviewItems, SitePreviewItem.class);
            }
        } catch (IOException e) {
            L.e("createInitPages error");
            e.printStackTrace();
        }
    }

    /**
     * Decodes the drawable at full size and writes it under imageName. The -1 sizes make
     * saveBitmap skip downscaling.
     */
    private static void saveBitmapFromRes(Context context, int drawabale,
                                          String imageName) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                drawabale);
        Utils.saveBitmap(context, bitmap, imageName, -1, -1);
    }

    /**
     * Writes the image file before building the item, so the item's file name refers to a file
     * already on disk when it is returned.
     */
    private static SitePreviewItem createDefaultSitePreview(Context context,
                                                            int drawableId, String imageName, String url,
                                                            String title) throws IOException {
        SitePreviewItem previewItem = new SitePreviewItem();
        saveBitmapFromRes(context, drawableId, imageName);
        previewItem.setUrl(url);
        previewItem.setImageFileName(imageName);
        previewItem.setTitle(title);
        return previewItem;
    }

}
