/*
 * Shows the about screen. onCreateView inflates fragment_about, and once the view exists
 * onViewCreated fills two text views from format strings. The first gets the app name and a fixed
 * version string; the second gets the current year.
 */
package com.meldaro.kidsbrowser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.kidsbrowser.R;

import java.util.Calendar;

public class AboutFragment extends Fragment {

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.About.TAG";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        String aboutText1 = getString(R.string.activity_about_text_1, getString(R.string.app_name), "1.0.0");
        // The year is read from the device calendar each time the view is created, so the text
        // follows the device clock.
        String aboutText2 = getString(R.string.activity_about_text_2, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        TextView aboutTextView = (TextView)view.findViewById(R.id.about_text);
        TextView aboutTextView2 = (TextView)view.findViewById(R.id.about_text_2);
        aboutTextView.setText(aboutText1);
        aboutTextView2.setText(aboutText2);
    }
}
