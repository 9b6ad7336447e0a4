/*
 * Supplies the user's own saved site previews. It runs ReadSitePreviewsTask and passes only the
 * task's first list, the user sites, to the callback, ignoring the recommended list the task also
 * delivers.
 */
package com.meldaro.kidsbrowser.adapters;

import android.content.Context;

import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.ReadSitePreviewsTask;
import com.meldaro.kidsbrowser.utils.Utils;

import java.util.List;

public class UsersPreviewStrategy implements SitePreviewStrategy {
    private Context mContext;

    public UsersPreviewStrategy(Context context) {
        mContext = context;
    }

    @Override
    public void loadList(final Callback callback) {
        // The result reaches the caller through the task's OnPostExecute listener, not as a return
        // value from loadList.
        ReadSitePreviewsTask readSitePreviewsTask = new ReadSitePreviewsTask(mContext, -1, new ReadSitePreviewsTask.OnPostExecute() {
            @Override
            public void onPostExecute(List<SitePreviewItem> usersSites, List<SitePreviewItem> recomendedSites) {
                callback.processList(usersSites);
            }
        });
        Utils.executeTask(readSitePreviewsTask);
    }
}
