/*
 * Shows site previews in a grid whose items come from a strategy that each subclass supplies
 * through getStrategy. The instance is retained, so the item list survives activity recreation,
 * while the view, layout manager and adapter are rebuilt in onCreateView for the current
 * orientation. Loading starts once per instance, and the strategy callback appends its results to
 * the kept list and refreshes the adapter. Tapping a preview opens its URL through the host
 * BrowserActivity, and the back button returns to its main fragment. The host toolbar stays hidden
 * while the fragment lives and is shown again in onDestroy.
 */
package com.meldaro.kidsbrowser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.adapters.MarginDecorator;
import com.meldaro.kidsbrowser.adapters.SitePreviewStrategy;
import com.meldaro.kidsbrowser.adapters.SitePreviewsAdapter;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.ImageLoader;
import com.meldaro.kidsbrowser.utils.AnimateUtils;
import com.meldaro.kidsbrowser.utils.Utils;
import com.meldaro.kidsbrowser.views.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SitesPreviewFragment extends Fragment {
    public static final String TAG = "com.meldaro.kidsbrowser.fragments.SitesPreviewFragment.TAG";

    private RecyclerView mRecyclerView;
    private SitePreviewsAdapter mListAdapter;
    private ArrayList<SitePreviewItem> mListContent;
    private View mView;
    private boolean mInited;

    /**
     * Created in onCreate and handed to the strategy in init. It reads the mListAdapter field when
     * it runs, so it refreshes whichever adapter the latest onCreateView bound.
     */
    private SitePreviewStrategy.Callback mStrategyLoadingCallback;

    public SitesPreviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mListContent across activity recreation. The views are built
        // anew for each activity, see onDestroyView.
        setRetainInstance(true);

        mStrategyLoadingCallback = new SitePreviewStrategy.Callback() {

            @Override
            public void processList(List<SitePreviewItem> sites) {
                // Appends rather than replaces, so several deliveries add up in the same list.
                mListContent.addAll(sites);
                mListAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the activity toolbar while this fragment is shown; onDestroy makes it visible
        // again.
        if (getActivity() instanceof BrowserActivity) {
            BrowserActivity activity = (BrowserActivity) getActivity();
            activity.getToolBar().setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and click handlers are built whenever this instance has no view, the list only
        // once per instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_sites_previews, container, false);

            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);

            mRecyclerView.addItemDecoration(new MarginDecorator(getActivity()));
            mRecyclerView.setHasFixedSize(true);

            // Null only on this instance's first view; a retained instance keeps its earlier items
            // here.
            if (mListContent == null) {
                mListContent = new ArrayList<>();
            }

            mView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof BrowserActivity) {
                        BrowserActivity activity = (BrowserActivity) getActivity();
                        activity.openMainFragment();
                    }
                }
            });

            if (getActivity() instanceof BrowserActivity) {
                BrowserActivity activity = (BrowserActivity) getActivity();

                // Outside child mode the fragment's own toolbar gets setMode(0, 0), a transition
                // with zero duration.
                if (!activity.isChildMode()) {
                    setMode(0, 0);
                }
            }
        }

        // Five columns in landscape and three in portrait. The layout manager is set on every view
        // creation, so a rotation picks up the new count.
        int spanCount = Utils.isLandscape(getActivity()) ? 5 : 3;
        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(manager);

        // Each cell is the display width split evenly among the columns, e.g. 1080 px / 3 = 360 px
        // in portrait.
        int size = Utils.getDisplayWidth(getActivity()) / spanCount;
        // A new adapter is bound to the kept list each time because the cell size depends on the
        // current orientation.
        mListAdapter = new SitePreviewsAdapter(mListContent, size);
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setOnClickListener(new OnClickListener<SitePreviewItem>() {

            @Override
            public void onClick(SitePreviewItem sitePreviewItem) {
                if (getActivity() instanceof BrowserActivity) {
                    BrowserActivity activity = (BrowserActivity) getActivity();
                    activity.search(sitePreviewItem.getUrl());
                }
            }
        });

        // Loading starts only once per instance. Because the callback appends, loading again on
        // recreation would duplicate every item.
        if (!mInited) {
            mInited = true;
            init();
        }

        return mView;
    }

    /**
     * Supplies the source of previews; init calls it once per instance.
     */
    protected abstract SitePreviewStrategy getStrategy();

    private void init() {
        getStrategy().loadList(mStrategyLoadingCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the next onCreateView inflates a fresh view for the new activity instead of
        // reusing the old one.
        mView = null;
        mRecyclerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() instanceof BrowserActivity) {
            BrowserActivity activity = (BrowserActivity) getActivity();
            activity.getToolBar().setVisibility(View.VISIBLE);
        }

        // Empties the shared image cache and its task list when the fragment goes away for good.
        ImageLoader.getInstance().clear();
    }

    /**
     * Needs a live view: call it only between onCreateView and onDestroyView, because mView is
     * null otherwise.
     */
    public void setMode(int mode, int duration) {
        AnimateUtils.animateTransition(mode, duration, (Toolbar) mView.findViewById(R.id.toolbar));
    }
}
