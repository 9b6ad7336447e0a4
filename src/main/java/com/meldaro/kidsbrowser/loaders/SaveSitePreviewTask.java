/*
 * Saves a page snapshot as a user site. Off the main thread it derives the domain from the URL,
 * writes the bitmap to a numbered PNG file and stores a SitePreviewItem holding the domain, file
 * name and URL. The number comes from a counter in the default shared preferences, which
 * onPostExecute advances and commits only after a successful save. The outcome is reported with a
 * Snackbar on the clicked view.
 */
package com.meldaro.kidsbrowser.loaders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.utils.L;
import com.meldaro.kidsbrowser.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;

public class SaveSitePreviewTask extends AsyncTask<Void, Void, Boolean> {
    private String mUrl;
    private Bitmap mBitmap;
    private Context mContext;
    /**
     * Read in doInBackground and advanced in onPostExecute. After a failed save it is not stored,
     * so the next save reuses the same file name.
     */
    private long mCurrentIndex;
    private View mClickedView;
    private Activity mActivity;

    public SaveSitePreviewTask(Activity activity, String url, Bitmap bitmap, View clickedView) {
        mBitmap = bitmap;
        mUrl = url;
        mClickedView = clickedView;
        mContext = clickedView.getContext();
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String domain = mUrl.replace("http://", "")
                    .replace("https://", "").replace("www.", "");

            if (domain.contains("/")) {
                domain = domain.substring(0, domain.indexOf("/"));
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            mCurrentIndex = preferences.getLong(mContext.getString(R.string.current_index_pref), 0);

            // With the counter at 7 the file is img7.png.
            String fileName = "img" + mCurrentIndex + ".png";

            L.e(domain);
            L.e(fileName);

            // The image is written before the database row, so an IOException here leaves no row
            // pointing at a missing file.
            Utils.saveBitmap(mContext, mBitmap, fileName, 200, 200);
            SitePreviewItem sitePreviewItem = new SitePreviewItem(
                    domain);
            sitePreviewItem.setImageFileName(fileName);
            sitePreviewItem.setUrl(mUrl);
            DBHelper.getHelper(mContext).createOrUpdate(sitePreviewItem,
                    SitePreviewItem.class);

            return true;
        } catch (SQLException e) {
            L.e("Can't save to data base!");
            L.e(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            L.e("Can't save image!");
            L.e(e.getMessage());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            Snackbar.make(mClickedView, "Сайт добавлен: " + mUrl, Snackbar.LENGTH_SHORT).show();
            mCurrentIndex++;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // commit writes the new index synchronously, on the main thread.
            preferences.edit().putLong(mContext.getString(R.string.current_index_pref), mCurrentIndex).commit();
        } else {
            Snackbar.make(mClickedView, "Произошла ошибка!", Snackbar.LENGTH_SHORT).show();
        }
    }
}
