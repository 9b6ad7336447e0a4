/*
 * Reads site previews off the main thread and passes two lists to the callback on the main thread:
 * saved user sites from the database and recommended sites from AppUtils. Before querying, it
 * calls AppUtils.createInitPages. Each list is null when its flag, set by the second constructor,
 * is off. The offsets must be set before the task runs, because doInBackground reads them.
 */
package com.meldaro.kidsbrowser.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.j256.ormlite.stmt.QueryBuilder;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.utils.AppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReadSitePreviewsTask extends
        AsyncTask<Void, Void, Pair<List<SitePreviewItem>, List<SitePreviewItem>>> {

    private Context mContext;
    /**
     * Rows per list for one page; -1 means every remaining user site.
     */
    private int mCount;
    private OnPostExecute mOnPostExecute;
    private boolean mUserSites = true;
    private boolean mRecomendedSites = true;

    /**
     * Rows to skip before each list's page begins; both default to zero.
     */
    private int mUserSitesOffset;
    private int mRecomendedSitesOffset;

    @SuppressWarnings("unused")
    private int usersSitesCount;

    public ReadSitePreviewsTask(Context context, int count,
                                OnPostExecute onPostExecute) {
        mContext = context;
        mCount = count;
        mOnPostExecute = onPostExecute;
    }

    public ReadSitePreviewsTask(Context context, int count,
                                OnPostExecute onPostExecute, boolean isUserSite, boolean isRecomendedSite) {
        this(context, count, onPostExecute);
        mUserSites = isUserSite;
        mRecomendedSites = isRecomendedSite;
    }

    public void setUserSitesOffset(int offset) {
        mUserSitesOffset = offset;
    }

    public void setRecomendedSitesOffset(int offset) {
        mRecomendedSitesOffset = offset;
    }

    @Override
    protected Pair<List<SitePreviewItem>, List<SitePreviewItem>> doInBackground(
            Void... params) {

        try {
            AppUtils.createInitPages(mContext);

            List<SitePreviewItem> usersList = null;

            if (mUserSites) {
                QueryBuilder<SitePreviewItem, ?> queryBuilder = DBHelper
                        .getHelper(mContext).getDao(SitePreviewItem.class)
                        .queryBuilder();
                // With 12 saved rows and an offset of 5, a count of -1 gives a limit of 12 - 5 =
                // 7.
                if (mCount != -1) {

                    usersList = queryBuilder
                            .offset((long) mUserSitesOffset)
                            .limit((long) mCount).query();
                } else {
                    // A count of -1 loads every remaining row
                    usersList = queryBuilder
                            .offset((long) mUserSitesOffset)
                            .limit(DBHelper.getHelper(mContext).getDao(SitePreviewItem.class)
                                    .countOf() - mUserSitesOffset).query();
                }
            }

            List<SitePreviewItem> recomendedList = null;

            if (mRecomendedSites) {
                // Recommended sites use the same page size as user sites but their own offset.
                recomendedList = AppUtils.getRecomendedSitesList(
                        mRecomendedSitesOffset, mCount);
            }

            return new Pair<>(usersList, recomendedList);
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database error both lists are empty rather than null, even one whose flag is
            // off.
            return new Pair<List<SitePreviewItem>, List<SitePreviewItem>>(new ArrayList<SitePreviewItem>(),
                    new ArrayList<SitePreviewItem>());
        }

    }

    @Override
    protected void onPostExecute(
            Pair<List<SitePreviewItem>, List<SitePreviewItem>> pair) {

        mOnPostExecute.onPostExecute(pair.first, pair.second);

    }

    public interface OnPostExecute {
        void onPostExecute(List<SitePreviewItem> usersSites,
                           List<SitePreviewItem> recomendedSites);
    }

}
