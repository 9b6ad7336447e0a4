/*
 * Builds the home grid: a full-width header or empty notice followed by the user's saved sites,
 * plus a banner advanced by a timer. The instance is retained, so mListContent survives activity
 * recreation. The view is dropped in onDestroyView and rebuilt in onCreateView with a fresh
 * adapter and a grid manager sized for the current orientation. Data comes from
 * ReadSitePreviewsTask through loadData, which runs only while the list is empty. mBannerHandler
 * is shared with the adapter: onResume queues a page change after BANNER_FLIPPING_TIME, and onStop
 * cancels any pending one.
 */
package com.meldaro.kidsbrowser.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.adapters.MainAdapter;
import com.meldaro.kidsbrowser.adapters.MarginDecorator;
import com.meldaro.kidsbrowser.entities.HeaderItem;
import com.meldaro.kidsbrowser.entities.NoItemsItem;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.entities.TypedItem;
import com.meldaro.kidsbrowser.loaders.ReadSitePreviewsTask;
import com.meldaro.kidsbrowser.utils.Utils;
import com.meldaro.kidsbrowser.views.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {

    /**
     * Delay in milliseconds before the queued banner page change.
     */
    public static final int BANNER_FLIPPING_TIME = 3000;
    /**
     * Section ids compared against HeaderItem.getSectionId() in the header click handler.
     */
    public static final int USER_SECTION = 0;
    public static final int RECOMENDED_SECTION = 1;

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.MainFragment.TAG";

    private RecyclerView recyclerView;
    private MainAdapter adapter;
    private ArrayList<TypedItem> mListContent;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.addItemDecoration(new MarginDecorator(getActivity()));
            recyclerView.setHasFixedSize(true);
        }
        int spanCount;
        if (Utils.isLandscape(getActivity())) {
            spanCount = 5;
        } else {
            spanCount = 3;
        }
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);

        // Item height equals one column's share of the display width, e.g. 720 / 5 = 144 pixels on
        // a 720-pixel-wide landscape screen.
        int itemHeight = Utils.getDisplayWidth(getActivity()) / spanCount;

        if(mListContent == null) {
            mListContent = new ArrayList<>();
        }
        adapter = new MainAdapter(mListContent, itemHeight, mBannerHandler);


        // Only a header from the user section reacts, by opening the site preview fragment with
        // true. Other section ids fall through and do nothing.
        adapter.setHeaderClickCellbeck(new MainAdapter.HeaderClickCallbeck() {
            @Override
            public void onClick(HeaderItem headerItem, int position) {
                BrowserActivity browserActivity = (BrowserActivity)getActivity();
                if(getActivity()instanceof BrowserActivity) {
                    switch (headerItem.getSectionId()) {
                        case USER_SECTION:
                            browserActivity.openSitePreviewFragment(true);
                            break;
                    }
                }
            }
        });

        // Each cell takes one column, except full-width types, which take every column. In
        // portrait a header therefore spans 3 columns and the sites below it sit three to a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int span;

                // full-width rows: banner, header, "no items"
                switch (adapter.getItemViewType(position)) {
                    case TypedItem.HEADER_ITEM:
                    case TypedItem.BANNER_ITEM:
                    case TypedItem.NO_ITEMS_ITEM:
                        span = manager.getSpanCount();
                        break;
                    default:
                        span = 1;
                        break;
                }

                return span;
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);


        // Skipping the load when items exist keeps a rotation from rereading the site previews,
        // since the retained list already holds them.
        if(mListContent.isEmpty())loadData();

        // Tapping a site preview hands its URL to the activity's search. Outside BrowserActivity
        // the tap is ignored.
        adapter.setOnClickListener(new OnClickListener<SitePreviewItem>() {
            @Override
            public void onClick(SitePreviewItem sitePreviewItem) {
                if (getActivity() instanceof BrowserActivity) {
                    BrowserActivity parentActivity = (BrowserActivity)getActivity();
                    parentActivity.search(sitePreviewItem.getUrl());
                }
            }
        });
        return view;
    }

    public void loadData() {

        ReadSitePreviewsTask readSitePreviewsTask = new ReadSitePreviewsTask(getContext(), -1, new ReadSitePreviewsTask.OnPostExecute() {
            @Override
            public void onPostExecute(List<SitePreviewItem> usersSites, List<SitePreviewItem> recomendedSites) {
                // The list is rebuilt from scratch on each load, so repeated loads do not
                // duplicate entries. The recommended sites passed to the callback are not used.
                mListContent.clear();
                if(usersSites.size()==0) {
                    mListContent.add(new NoItemsItem(getString(R.string.no_items)));
                } else {
                    mListContent.add(new HeaderItem(getString(R.string.users_sites)));
                    mListContent.addAll(usersSites);
                }
                adapter.notifyDataSetChanged();
            }
        });

        Utils.executeTask(readSitePreviewsTask);
    }

    /**
     * Runs on the looper of the thread that created the fragment and reacts only to CHANGE_PAGE.
     * Other message codes get just the default dispatch.
     */
    private Handler mBannerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what) {
                case MainAdapter.CHANGE_PAGE:
                    adapter.flippBanner();
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance keeps only its list, so a recreated activity gets views of its own.
        view = null;
        recyclerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first means this method never adds a second queued change, so resuming
        // repeatedly does not speed up the banner.
        mBannerHandler.removeMessages(MainAdapter.CHANGE_PAGE);
        mBannerHandler.sendEmptyMessageDelayed(MainAdapter.CHANGE_PAGE, BANNER_FLIPPING_TIME);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending change so the banner does not advance while the fragment is stopped.
        mBannerHandler.removeMessages(MainAdapter.CHANGE_PAGE);
    }
}
