/*
 * Shows the user's saved site previews in a grid and reloads them when the activity reports a
 * drawer close meant for this fragment. The fragment is retained, so its inflated view,
 * RecyclerView and backing list outlive activity recreation, while each onCreateView rebuilds the
 * grid manager and adapter for the current orientation. Loading goes through ReadSitePreviewsTask,
 * whose callback replaces the list contents and notifies the adapter; perform() and the tag check
 * in onCreateView both lead to that load.
 */
package com.meldaro.kidsbrowser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.adapters.ControllListAdapter;
import com.meldaro.kidsbrowser.adapters.MarginDecorator;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.ImageLoader;
import com.meldaro.kidsbrowser.loaders.ReadSitePreviewsTask;
import com.meldaro.kidsbrowser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListControlFragment extends Fragment implements BrowserActivity.DrawerCloseCallback{

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.ListControlFragment.TAG";
    /**
     * False until the first onCreateView. That first pass loads nothing, and later passes load
     * only when the activity's drawer-close tag names this fragment.
     */
    private boolean mInited;
    private RecyclerView mRecyclerView;
    private ArrayList<SitePreviewItem> mListContent;
    private ControllListAdapter mListAdapter;
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance, so the margin decoration is added once instead of
        // stacking up on every recreation.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_list_control, container, false);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mRecyclerView.addItemDecoration(new MarginDecorator(getActivity()));
            mRecyclerView.setHasFixedSize(true);
            mListContent = new ArrayList<>();
        }

        int spanCount;
        if (Utils.isLandscape(getActivity())) {
            spanCount = 5;
        } else {
            spanCount = 3;
        }

        GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(manager);

        // Item height is the display width split across the columns: a 1080-pixel-wide display in
        // portrait gives 1080 / 3 = 360 pixels.
        int itemHeight = Utils.getDisplayWidth(getActivity()) / spanCount;
        // The new adapter wraps the same list, so items loaded before a rotation reappear without
        // another load.
        mListAdapter = new ControllListAdapter(mListContent, itemHeight);
        mRecyclerView.setAdapter(mListAdapter);

        if(mInited && getActivity() instanceof BrowserActivity) {
            BrowserActivity activity = (BrowserActivity)getActivity();
            if(activity.getDrawerCloseCallbackTag()!=null && activity.getDrawerCloseCallbackTag().equals(TAG)) {
                init();
                // Clearing the tag keeps a later recreation from loading again for the same drawer
                // close.
                activity.setDrawerCloseCallbackTag(null);
            }
        } else {
           mInited = true;
        }

        return mView;
    }

    public void init() {
        ReadSitePreviewsTask readSitePreviewsTask = new ReadSitePreviewsTask(getContext(), -1, new ReadSitePreviewsTask.OnPostExecute() {
            @Override
            public void onPostExecute(List<SitePreviewItem> usersSites, List<SitePreviewItem> recomendedSites) {
                // With no user sites only the empty notice is shown, and the list and adapter are
                // left as they were.
                if(usersSites.size()==0) {
                    mView.findViewById(R.id.no_items).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.no_items).setVisibility(View.GONE);
                    mListContent.clear();
                    mListContent.addAll(usersSites);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        Utils.executeTask(readSitePreviewsTask);
    }

    /**
     * Called by the activity as its drawer-close callback, and reloads the grid.
     */
    @Override
    public void perform() {
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared image loader as well as this fragment's adapter. The null check covers
        // a fragment destroyed before any view was created.
        ImageLoader.getInstance().clear();
        if(mListAdapter!=null)mListAdapter.destroy();
    }


}
