/*
 * Holds an array of image ids for a banner row and reports BANNER_ITEM as its type.
 */
package com.meldaro.kidsbrowser.entities;

public class BannerItem implements TypedItem {

    private int[] mImageIds;

    public BannerItem(int[] imageIds) {
        mImageIds = imageIds;
    }

    @Override
    public int getType() {
        return BANNER_ITEM;
    }

    public int[] getImageIds() {
        return mImageIds;
    }

}
