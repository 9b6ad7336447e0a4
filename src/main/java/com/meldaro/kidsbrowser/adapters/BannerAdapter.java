/*
 * Feeds a ViewPager one ImageView per resource id. Each view is built when the pager asks for a
 * page and removed from the container when the pager lets it go. The view itself serves as the
 * page key, so isViewFromObject is plain identity.
 */
package com.meldaro.kidsbrowser.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per image id, each an ImageView filling the pager.
 */
public class BannerAdapter extends PagerAdapter {
    private int[] mImageIds;
    private Activity mActivity;

    public BannerAdapter(int[] imageIds, Activity activity) {
        mImageIds = imageIds;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mImageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position indexes mImageIds directly, so it lies in 0 to getCount() minus one; an empty
        // array gives a pager with no pages.
        imageView.setImageResource(mImageIds[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
