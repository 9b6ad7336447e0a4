package com.meldaro.kidsbrowser.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same small gap on every side of each grid cell.
 */
public class MarginDecorator extends RecyclerView.ItemDecoration {
    private int mMargin;

    public MarginDecorator(Context context) {
        mMargin = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mMargin, mMargin, mMargin, mMargin);
    }
}
