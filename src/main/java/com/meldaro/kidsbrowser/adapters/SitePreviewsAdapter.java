/*
 * Displays a flat list of site previews as fixed-height tiles, each with a title and a thumbnail
 * loaded through ImageLoader. A tile tap is forwarded as its SitePreviewItem to the registered
 * OnClickListener. The backing list is held by reference, so the caller must notify this adapter
 * of any change it makes to that list.
 */
package com.meldaro.kidsbrowser.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.ImageLoader;
import com.meldaro.kidsbrowser.views.OnClickListener;

import java.util.ArrayList;

public class SitePreviewsAdapter extends RecyclerView.Adapter<SitePreviewsAdapter.ViewHolder> {
    private ArrayList<SitePreviewItem> mContentList;
    private OnClickListener<SitePreviewItem> mOnClickListener;
    private int mItemHeight;

    public SitePreviewsAdapter(ArrayList<SitePreviewItem> items, int itemHeight) {
        mContentList = items;
        mItemHeight = itemHeight;
    }

    public void setOnClickListener(OnClickListener<SitePreviewItem> onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_browser_item, parent, false);
        // Every tile gets the height given at construction in place of the layout height.
        view.getLayoutParams().height = mItemHeight;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SitePreviewsAdapter.ViewHolder holder, int position) {
        final SitePreviewItem item = mContentList.get(position);
        holder.title.setText(item.getTitle());
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap has no null check, so setOnClickListener must be called before any tile
                // is tapped.
                mOnClickListener.onClick(item);
            }
        });
        // The image is requested again on every bind, so a recycled holder asks for the image of
        // the item it now shows.
        ImageLoader.getInstance().loadImage(holder.image, item.getImageFileName());
    }

    @Override
    public int getItemCount() {
        return mContentList.size();
    }

    /**
     * Looks up the title and image views once, at creation, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.item);
            image = (ImageView) itemView.findViewById(R.id.image_view);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }
}
