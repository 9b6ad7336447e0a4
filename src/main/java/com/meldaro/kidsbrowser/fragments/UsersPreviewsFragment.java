/*
 * Supplies previews from a UsersPreviewStrategy that is built with the fragment's context on first
 * request and reused afterwards.
 */
package com.meldaro.kidsbrowser.fragments;

import com.meldaro.kidsbrowser.adapters.SitePreviewStrategy;
import com.meldaro.kidsbrowser.adapters.UsersPreviewStrategy;

public class UsersPreviewsFragment extends SitesPreviewFragment {

    private SitePreviewStrategy mStrategy;

    public UsersPreviewsFragment() {
    }

    @Override
    protected SitePreviewStrategy getStrategy() {
        if (mStrategy == null) {
            mStrategy = new UsersPreviewStrategy(getContext());
        }
        return mStrategy;
    }
}
