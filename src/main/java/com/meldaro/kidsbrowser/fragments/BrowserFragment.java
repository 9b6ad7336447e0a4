/*
 * Hosts the in-app web browser as a retained fragment that builds its WebView and two search bars
 * once, then loads its search string as either a URL or a search-engine query. When the host is a
 * BrowserActivity in child mode, the add button is hidden and the read-only bar is shown. In that
 * mode WebClient follows only links that Utils.isPageAvailable allows against the last root loaded
 * by beginSearch, and shows a lock page for the rest. In normal mode, the add button saves a
 * screenshot preview through SaveSitePreviewTask unless a row with the current URL already exists.
 * The activity toolbar is hidden while this fragment is created and shown again in onDestroy.
 */
package com.meldaro.kidsbrowser.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;
import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.loaders.SaveSitePreviewTask;
import com.meldaro.kidsbrowser.utils.AnimateUtils;
import com.meldaro.kidsbrowser.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class BrowserFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "com.meldaro.kidsbrowser.fragments.BrowserFragment.TAG";
    public static final String SEARCH_STRING_ARG = "com.meldaro.kidsbrowser.fragments.BrowserFragment.SEARCH_STRING_ARG";
    /**
     * Codes for switchSearchBar and setMode; setMode also passes the code on to
     * AnimateUtils.animateTransition.
     */
    private static final int LOCKED_SEARCH_BAR = 0;
    private static final int SEARCH_BAR = 1;
    private WebView mWebView;
    private EditText mSearchBar;
    private EditText mLockedSearchBar;
    private EditText mCurrentSearchBar;
    /**
     * Inflated once and kept because the instance is retained. onCreateView's null check depends
     * on it.
     */
    private View mView;
    /**
     * The last string searched, or the last allowed link followed in child mode. It is written to
     * the saved state and read back in onCreate.
     */
    private String mSearchString;
    /**
     * The URL that beginSearch last loaded. Child-mode link checks compare each followed URL
     * against it.
     */
    private String mRootUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first start reads the arguments. A recreation uses the saved string, which may have
        // changed through later searches.
        if (savedInstanceState == null) {
            mSearchString = getArguments().getString(SEARCH_STRING_ARG);
        } else {
            mSearchString = savedInstanceState.getString(SEARCH_STRING_ARG);
        }
        // Retaining the instance keeps mView and mWebView across configuration changes, and
        // onCreateView reuses them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment layout has its own toolbar, which setMode animates, so the activity's
        // toolbar is hidden while this fragment is shown.
        if (getActivity() instanceof BrowserActivity) {
            BrowserActivity activity = (BrowserActivity)getActivity();
            activity.getToolBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_STRING_ARG, mSearchString);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first creation of this instance builds the view and starts loading. Later calls
        // return the retained mView with its current page.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_browser, container, false);

            mWebView = (WebView)mView.findViewById(R.id.web_view);
            WebSettings webSettings = mWebView.getSettings();
            mWebView.setWebViewClient(new WebClient());
            // Wide viewport plus overview mode fits wide pages to the screen. Zoom works by pinch,
            // and the on-screen zoom buttons are turned off when Utils.postHoneycomb() allows.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            if (Utils.postHoneycomb()) {
                webSettings.setDisplayZoomControls(false);
            }

            mLockedSearchBar = (EditText) mView.findViewById(R.id.locked_search_bar);
            // TYPE_NULL keeps the soft keyboard from opening, so the locked bar shows the address
            // but cannot be edited.
            mLockedSearchBar.setInputType(InputType.TYPE_NULL);

            mSearchBar = (EditText) mView.findViewById(R.id.search_bar);
            mSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            //Close the virtual keyboard and search when enter is pressed
            mSearchBar.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean consumed = false;
                    // Only key-down is handled, so one Enter press starts one search rather than
                    // one for down and one for up.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        Utils.hideSoftKeyboard(getActivity(), view);
                        mSearchBar.clearFocus();
                        mSearchString = mSearchBar.getText().toString();
                        beginSearch(mSearchString);
                        consumed = true;
                    }
                    return consumed;
                }
            });

            mView.findViewById(R.id.nav_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof BrowserActivity) {
                        BrowserActivity browserActivity = (BrowserActivity) getActivity();
                        browserActivity.openMainFragment();
                    }
                }
            });

            // Save a preview of the current page unless it is already in the list.
            mView.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Looks up saved rows by exact URL. Only when none match is the screenshot
                    // taken and the save task passed to Utils.executeTask.
                    List<SitePreviewItem> list = DBHelper.getHelper(getContext()).getItemsByField(SitePreviewItem.URL, mWebView.getUrl(), SitePreviewItem.class);
                    if (list.isEmpty()) {
                        Bitmap bitmap = Utils.makeScreenshot(mWebView);
                        SaveSitePreviewTask saveSitePreviewTask = new SaveSitePreviewTask(getActivity(), mWebView.getUrl(), bitmap, view);
                        Utils.executeTask(saveSitePreviewTask);
                    } else {
                        Snackbar.make(view, "Уже в списке", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            // If the host is not a BrowserActivity, neither branch runs and the bars keep their
            // layout defaults.
            if (getActivity() instanceof BrowserActivity) {
                BrowserActivity activity = (BrowserActivity)getActivity();
                // Hide add button and lock the search bar if in child mode
                if (activity.isChildMode()) {
                    setAddButtonVisibility(false);
                    switchSearchBar(LOCKED_SEARCH_BAR);
                } else {
                    // A zero duration shows the add button and the editable bar without a visible
                    // transition.
                    setMode(SEARCH_BAR, 0);
                }
            }

            mView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof BrowserActivity) {
                        BrowserActivity activity = (BrowserActivity) getActivity();
                        activity.onBackPressed();
                    }
                }
            });

            mWebView.requestFocus(View.FOCUS_DOWN);

            //Close the virtual keyboard after the browser is clicked
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            //Make sure the keyboard is gone if focus is on search bar
                            if (mSearchBar.isFocused()) {
                                Utils.hideSoftKeyboard(getActivity(), view);
                                mSearchBar.clearFocus();
                            }

                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                            break;
                    }
                    //Always false to pass the event on
                    return false;
                }
            });
            // The first load happens only here, after the child-mode setup, so the initial string
            // loads once per instance.
            beginSearch(mSearchString);
        }
        return mView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return true;
    }

    /**
     * Loads the string as a URL or searches for it with the selected search engine.
     */
    public void beginSearch(String unsafeString) {
        // The raw input is stored before any rewriting, so a restored state replays what the user
        // typed.
        mSearchString = unsafeString;
        final String HTTP_SCHEME = "http://";
        final String HTTPS_SCHEME = "https://";

        if (unsafeString.toLowerCase().startsWith("www.")) {
            unsafeString = HTTP_SCHEME + unsafeString;
        }

        if (unsafeString.startsWith(HTTP_SCHEME) || unsafeString.startsWith(HTTPS_SCHEME)) {
            mWebView.loadUrl(unsafeString);
            mRootUri = unsafeString;
            setSearchBarText(unsafeString);
        } else {
            try {
                // Encoding makes the text safe inside a query string; for example, "cats and dogs"
                // becomes "cats+and+dogs".
                String safeString = URLEncoder.encode(unsafeString, "UTF-8");

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The preference holds a format string whose single placeholder receives the
                // encoded query. A string resource supplies the default.
                String searchEngine = sharedPreferences.getString(getString(R.string.key_search_pref), getString(R.string.default_search_engine));

                String search = String.format(searchEngine, safeString);
                mWebView.loadUrl(search);
                // The results page becomes the root, so in child mode links on that page are
                // checked against it.
                mRootUri = search;
                setSearchBarText(search);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Java always supports UTF-8, so this branch is not expected to run.
                throw new RuntimeException("Unsupported encoding! Try UTF-8!", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //The destroy method should be called.
        mWebView.destroy();
        if (getActivity() instanceof BrowserActivity) {
            //Show toolbar
            ((BrowserActivity) getActivity()).getToolBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Go back in history if possible.
     *
     * @return Whether the web view went back.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the toolbar.
     */
    private void setAddButtonVisibility(boolean visibility) {
        View view = mView.findViewById(R.id.add_button);
        if (visibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only SEARCH_BAR makes the add button visible. Any other mode locks the bar and leaves the
     * button's visibility as it was.
     */
    public void setMode(int mode, int animationDuration) {
        if (mode == SEARCH_BAR) {
            //Show plus icon
            setAddButtonVisibility(true);
            switchSearchBar(SEARCH_BAR);
        } else {
            switchSearchBar(LOCKED_SEARCH_BAR);
        }
        AnimateUtils.animateTransition(mode, animationDuration, (Toolbar) mView.findViewById(R.id.toolbar));
    }

    /**
     * Switches the search bar between the locked search bar during child mode and the editable
     * search bar during normal operation.
     *
     * @param newSearchBar The new search bar the app should switch to.
     */
    private void switchSearchBar(int newSearchBar) {
        switch (newSearchBar) {
            case LOCKED_SEARCH_BAR :
                // Focus is cleared before the editable bar is hidden, so input is not left on an
                // invisible field. Any other code changes nothing.
                mSearchBar.clearFocus();
                mSearchBar.setVisibility(View.GONE);
                mLockedSearchBar.setVisibility(View.VISIBLE);
                break;
            case SEARCH_BAR :
                mSearchBar.setVisibility(View.VISIBLE);
                mLockedSearchBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Both bars get the same text, so whichever one is visible after a mode switch shows the
     * current address.
     */
    public void setSearchBarText(String text) {
        mSearchBar.setText(text);
        mLockedSearchBar.setText(text);
    }

    class WebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only a BrowserActivity in child mode filters links; any other host loads every URL.
            if (getActivity() instanceof BrowserActivity && ((BrowserActivity)getActivity()).isChildMode()) {
                //Decide whether child has clearance for viewing url
                if (Utils.isPageAvailable(mRootUri, url)) {
                    view.loadUrl(url);
                    // The allowed URL becomes the saved search string, so a restored fragment
                    // reopens it. mRootUri is left unchanged, so later links are still checked
                    // against the original root.
                    mSearchString = url;
                } else {
                    // Blocked links load the lock page from the app's assets instead.
                    view.loadUrl("file:///android_asset/lock.html");
                }
            }
            else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that this callback has already dealt with the URL
            // through loadUrl.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the address that finished loading in both bars.
            setSearchBarText(url);
        }
    }
}
