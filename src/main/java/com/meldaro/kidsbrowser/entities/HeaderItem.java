package com.meldaro.kidsbrowser.entities;

import com.meldaro.kidsbrowser.fragments.MainFragment;

/**
 * Section header of the home list. A header is in the user section unless told otherwise.
 */
public class HeaderItem implements TypedItem {

    private String mTitle;
    private int mSectionId = MainFragment.USER_SECTION;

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
        return mSectionId;
    }
}
