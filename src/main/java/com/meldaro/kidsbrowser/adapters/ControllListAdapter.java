/*
 * Shows the user's saved site previews as a list whose rows can be opened or deleted, with a
 * Snackbar to undo a deletion. Rows are inflated at a fixed height, and tapping a row passes its
 * SitePreviewItem to the registered listener. The close button removes the item from the backing
 * list, deletes it through DBHelper and sets the user-list-changed preference flag. The removed
 * item is held in mRemovedItem until the undo action puts it back in the list and the database, or
 * a later removal replaces it. destroy dismisses any Snackbar that is still showing.
 */
package com.meldaro.kidsbrowser.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.ImageLoader;
import com.meldaro.kidsbrowser.views.OnClickListener;

import java.sql.SQLException;
import java.util.ArrayList;

public class ControllListAdapter extends RecyclerView.Adapter<ControllListAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller by reference; removals and undo restores change it in
     * place.
     */
    private ArrayList<SitePreviewItem> mList;
    private OnClickListener<SitePreviewItem> mOnClickListener;
    /**
     * Holds only the most recent deletion, so undo can restore at most one item. It is reset to
     * null after a restore, so a second tap on the undo action adds nothing.
     */
    private SitePreviewItem mRemovedItem;
    private Snackbar mSnackbar;
    private int mItemHeight;

    public ControllListAdapter(ArrayList<SitePreviewItem> sitePreviewItems, int itemHeight) {
        mList = sitePreviewItems;
        mItemHeight = itemHeight;
    }

    public void setOnClickListener(OnClickListener<SitePreviewItem> onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.controll_list_item, parent, false);
        // Every row gets the same pixel height, given at construction, in place of the layout's
        // own height.
        view.getLayoutParams().height = mItemHeight;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ControllListAdapter.ViewHolder holder, int position) {
        final SitePreviewItem item = mList.get(position);
        holder.title.setText(item.getTitle());
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) mOnClickListener.onClick(item);
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A second tap before the removal is laid out finds the row already gone.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The item leaves the list before notifyItemRemoved, so getItemCount already
                // matches the change when RecyclerView asks for it.
                mRemovedItem = mList.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                final Context context = v.getContext();
                DBHelper.getHelper(context).deleteFromTable(item, SitePreviewItem.class);
                // Records that the saved list differs from before; commit writes the flag
                // synchronously.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean(context.getString(R.string.key_user_list_changed), true).commit();
                mSnackbar = Snackbar.make(v, R.string.snackbar_cancel_deletion, Snackbar.LENGTH_LONG)
                        .setAction(R.string.snackbar_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mRemovedItem != null) {
                                        // The restored item is appended at the end, not at its old
                                        // index, so the insert is reported at the last position.
                                        // For example, with 3 rows left after a deletion, the size
                                        // becomes 4 and the row is inserted at index 3.
                                        mList.add(mRemovedItem);
                                        notifyItemInserted(mList.size() - 1);
                                        // Writes the item back to the table it was deleted from
                                        // above.
                                        DBHelper.getHelper(context).createOrUpdate(mRemovedItem, SitePreviewItem.class);
                                        mRemovedItem = null;
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                mSnackbar.show();
            }
        });
        // The thumbnail is requested by file name through the shared ImageLoader instance on every
        // bind.
        ImageLoader.getInstance().loadImage(holder.image, item.getImageFileName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View close;
        ImageView image;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.item);
            image = (ImageView) itemView.findViewById(R.id.image_view);
            close = itemView.findViewById(R.id.close_botton);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Call when the screen goes away, so that a pending undo Snackbar is not left on screen.
     */
    public void destroy() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }
}
