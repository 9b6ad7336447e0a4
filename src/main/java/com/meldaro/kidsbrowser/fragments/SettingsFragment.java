/*
 * Shows the preference screen from XML and keeps the search engine entry's summary in step with
 * its chosen value. It also opens the password dialog in set mode to change the PIN. The instance
 * is retained and its view cached, so the white background is applied once and the same view is
 * returned after recreation.
 */
package com.meldaro.kidsbrowser.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.kidsbrowser.R;

public class SettingsFragment extends PreferenceFragment {

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.SettingsFragment.TAG";

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final ListPreference preferenceList = (ListPreference)findPreference(getString(R.string.key_search_pref));

        String searchEngine = preferenceList.getValue();

        preferenceList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary follows the newly chosen entry, found by the value's index in the
                // entries. Returning true lets the new value be saved.
                int index = preferenceList.findIndexOfValue(newValue.toString());
                preference.setSummary(preferenceList.getEntries()[index]);
                return true;
            }
        });

        // With no stored value the first entry is selected, so the summary set next shows a real
        // entry instead of nothing.
        if(TextUtils.isEmpty(searchEngine))preferenceList.setValueIndex(0);
        preferenceList.setSummary(preferenceList.getEntry());

        findPreference(getString(R.string.key_change_pin)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                PasswordDialog dialog = new PasswordDialog();
                // Set mode is needed here. Without it, an existing password would bring up the
                // check form instead of letting the user choose a new one.
                dialog.setNewPasswordMode(true);
                dialog.show(getActivity().getSupportFragmentManager(), PasswordDialog.TAG);
                return true;
            }
        });

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
            view.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

}
