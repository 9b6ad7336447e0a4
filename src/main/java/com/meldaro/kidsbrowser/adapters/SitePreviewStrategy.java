/*
 * Abstracts where a list of site previews comes from; loadList hands the result to
 * Callback.processList instead of returning it.
 */
package com.meldaro.kidsbrowser.adapters;

import com.meldaro.kidsbrowser.entities.SitePreviewItem;

import java.util.List;

public interface SitePreviewStrategy {

    void loadList(Callback callback);

    interface Callback {
        void processList(List<SitePreviewItem> sitePreviewItemList);
    }
}
