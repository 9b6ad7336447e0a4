package com.meldaro.kidsbrowser.entities;

import com.meldaro.kidsbrowser.fragments.MainFragment;

/**
 * Section header of the home list. Headers are only made with a title, and each one is in the
 * user section.
 */
public class HeaderItem implements TypedItem {

    private String mTitle;

    public HeaderItem(String title) {
        mTitle = title;
    }

    @Override
    public int getType() {
        return HEADER_ITEM;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSectionId() {
        return MainFragment.USER_SECTION;
    }
}
