/*
 * Builds a mixed home-screen list from TypedItem entries: an optional rotating image banner,
 * section headers with a menu button, site preview tiles and a no-items message. getItemViewType
 * returns each item's own type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it by casting the item to its concrete class. The banner exists only when
 * the first list item is a BannerItem. Its ViewPager is kept in mBanner and is rotated by
 * CHANGE_PAGE messages on the handler passed in, and that handler is expected to call flippBanner.
 * Tile taps go to the OnClickListener, and header button taps go to HeaderClickCallbeck together
 * with the bound position.
 */
package com.meldaro.kidsbrowser.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.entities.BannerItem;
import com.meldaro.kidsbrowser.entities.HeaderItem;
import com.meldaro.kidsbrowser.entities.NoItemsItem;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.entities.TypedItem;
import com.meldaro.kidsbrowser.fragments.MainFragment;
import com.meldaro.kidsbrowser.loaders.ImageLoader;
import com.meldaro.kidsbrowser.utils.L;
import com.meldaro.kidsbrowser.utils.Utils;
import com.meldaro.kidsbrowser.views.OnClickListener;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Message code posted to the banner handler to ask for the next banner page.
     */
    public static final int CHANGE_PAGE = 0;
    private List<TypedItem> mList;
    private OnClickListener<SitePreviewItem> mOnClickListener;
    private BannerItem mBannerItem;
    /**
     * Set only when a BANNER_ITEM view is created; until then flippBanner does nothing.
     */
    private ViewPager mBanner;
    private Handler mBannerHandler;
    private int mItemHeight;

    public MainAdapter(List<TypedItem> list, int itemHeight, Handler bannerHandler) {
        mList = list;
        // Banner data and handler are kept only when item 0 is a BannerItem. Otherwise both stay
        // null, and a BANNER_ITEM row gets an EmptyViewHolder.
        if (!list.isEmpty() && list.get(0) instanceof BannerItem) {
            mBannerItem = (BannerItem) list.get(0);
            mBannerHandler = bannerHandler;
        }
        mItemHeight = itemHeight;
    }

    public void setOnClickListener(OnClickListener<SitePreviewItem> onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setHeaderClickCellbeck(HeaderClickCallbeck headerClickCallbeck) {
        mHeaderClickCallbeck = headerClickCallbeck;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getType();
    }

    private HeaderClickCallbeck mHeaderClickCallbeck;

    /**
     * Moves to the next page, wrapping to 0 after the last one. For example, with 4 pages, page 3
     * goes to page 0. Each call posts another CHANGE_PAGE to the banner handler
     * BANNER_FLIPPING_TIME ms later, so a handler that calls this on CHANGE_PAGE keeps the rotation
     * going.
     */
    public void flippBanner() {
        if (mBanner != null) {
            int nextPage = mBanner.getCurrentItem() + 1;
            // Uses the pager adapter's page count when an adapter is set, and falls back to the
            // number of child views otherwise.
            int pageCount = mBanner.getAdapter() != null ? mBanner.getAdapter().getCount() : mBanner.getChildCount();
            if (nextPage >= pageCount) nextPage = 0;
            mBanner.setCurrentItem(nextPage, true);
            mBannerHandler.sendEmptyMessageDelayed(CHANGE_PAGE, MainFragment.BANNER_FLIPPING_TIME);
            L.e("mBannerHandler");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        Context context = parent.getContext();
        switch (viewType) {
            case TypedItem.SITE_PREVIEW:
                view = layoutInflater.inflate(R.layout.recycler_view_browser_item, parent, false);
                // Tiles take the fixed height from the constructor rather than the value in the
                // layout.
                view.getLayoutParams().height = mItemHeight;
                holder = new MainViewHolder(view);
                break;
            case TypedItem.BANNER_ITEM:
                mBanner = (ViewPager) layoutInflater.inflate(R.layout.recycler_view_banner_item, parent, false);
                if (mBannerItem != null) {
                    mBanner.setAdapter(new BannerAdapter(mBannerItem.getImageIds(), (Activity) context));
                    if (!Utils.isLandscape(context)) {
                        // scale the pager height to the first image's aspect ratio
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeResource fills only outWidth and
                        // outHeight and decodes no pixels, so reading the image size costs no
                        // bitmap memory.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeResource(context.getResources(), mBannerItem.getImageIds()[0], options);
                        int sW = options.outWidth;
                        int sH = options.outHeight;
                        int width = Utils.getDisplayWidth((Activity) context);
                        // The height keeps the first image's aspect ratio at full display width.
                        // For example, a 1000 by 500 image on a 1080-pixel-wide display gives 500f
                        // / 1000 * 1080 = 540. The float cast matters, because integer 500 / 1000
                        // would give 0. In landscape the layout height is left as is.
                        mBanner.getLayoutParams().height = (int) ((float) sH / sW * width);
                    }
                    // Removing any pending CHANGE_PAGE first keeps a single rotation chain when
                    // the banner view is created again, so pages do not start flipping at twice
                    // the rate.
                    mBannerHandler.removeMessages(CHANGE_PAGE);
                    mBannerHandler.sendEmptyMessageDelayed(CHANGE_PAGE, MainFragment.BANNER_FLIPPING_TIME);
                    holder = new BannerViewHolder(mBanner);
                } else
                    holder = new EmptyViewHolder(mBanner);
                break;
            case TypedItem.HEADER_ITEM:
                view = layoutInflater.inflate(R.layout.recycler_view_section_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TypedItem.NO_ITEMS_ITEM:
                view = layoutInflater.inflate(R.layout.no_items_item, parent, false);
                // The no-items row reuses HeaderViewHolder, so its layout must contain
                // R.id.section; the dots view is not used for this type.
                holder = new HeaderViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // BANNER_ITEM needs no binding, because the banner is fully set up in onCreateViewHolder.
        switch (getItemViewType(position)) {
            case TypedItem.SITE_PREVIEW:
                MainViewHolder mainViewHolder = (MainViewHolder) holder;
                final SitePreviewItem item = (SitePreviewItem) mList.get(position);
                mainViewHolder.title.setText(item.getTitle());
                mainViewHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This tap calls mOnClickListener without a null check, so
                        // setOnClickListener must be called before any tile can be tapped.
                        mOnClickListener.onClick(item);
                    }
                });
                ImageLoader.getInstance().loadImage(mainViewHolder.image, item.getImageFileName());
                break;
            case TypedItem.HEADER_ITEM:
                final HeaderItem headerItem = (HeaderItem) mList.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.header.setText(headerItem.getTitle());
                headerViewHolder.dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when this header was bound, and that
                        // value is what the callback receives.
                        if (mHeaderClickCallbeck != null) mHeaderClickCallbeck.onClick(headerItem, position);
                    }
                });
                break;
            case TypedItem.NO_ITEMS_ITEM:
                final NoItemsItem noItemsItem = (NoItemsItem) mList.get(position);
                HeaderViewHolder noItemsViewHolder = (HeaderViewHolder) holder;
                noItemsViewHolder.header.setText(noItemsItem.getTitle());
                break;
        }
    }

    class MainViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        View itemView;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = (TextView) itemView.findViewById(R.id.item);
            image = (ImageView) itemView.findViewById(R.id.image_view);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;

        public BannerViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        }
    }

    /**
     * Placeholder for a BANNER_ITEM row when item 0 held no BannerItem.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        View dots;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.section);
            dots = itemView.findViewById(R.id.dots_id);
        }
    }

    /**
     * Reports a tap on a section header's dots button together with the adapter position that
     * header was bound at.
     */
    public interface HeaderClickCallbeck {
        void onClick(HeaderItem headerItem, int position);
    }
}
