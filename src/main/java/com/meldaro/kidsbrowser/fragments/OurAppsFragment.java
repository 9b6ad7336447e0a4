/*
 * Shows a page of apps in a WebView, choosing the Russian or English page from the device
 * language. The WebView is configured when the view is created, but the page is loaded there only
 * when the fragment is restored with saved state. Otherwise it loads when the activity calls
 * perform() after the drawer closes.
 */
package com.meldaro.kidsbrowser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class OurAppsFragment extends Fragment implements BrowserActivity.DrawerCloseCallback {

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.OurAppsFragment.TAG";
    // languages that get the Russian version of the page
    private static final Set<String> ruLangs = new HashSet<>(Arrays.asList("ru", "uk", "be", "kk", "uz", "ky", "az"));

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_our_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        WebView webView = (WebView) view.findViewById(R.id.our_apps_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport lays the page out at full width and zooms out to fit
        // the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        if(savedInstanceState!=null)loadUrl();
    }

    private void loadUrl() {
        WebView webView = (WebView) getView().findViewById(R.id.our_apps_webview);
        webView.loadUrl("http://promo.example/android/" + getLocale() + "/apps/index.html");
    }

    private String getLocale() {
        String language = Locale.getDefault().getLanguage();

        // Example: a device set to Ukrainian ("uk") gets "ru", while German ("de") or any unlisted
        // language falls back to "en".
        if(ruLangs.contains(language)) return "ru";

        return "en";
    }

    @Override
    public void perform() {
        // isAdded keeps the load from running while the fragment is not attached to an activity.
        if(isAdded()) loadUrl();
    }

}
