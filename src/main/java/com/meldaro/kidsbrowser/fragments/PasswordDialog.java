/*
 * Dialog that either checks the stored password or sets a new one, and on success dismisses itself
 * and switches the activity into adult mode. The form is chosen once in onCreateDialog: check mode
 * when a password is already saved and newPasswordMode is off, set mode otherwise. The password is
 * kept in default SharedPreferences under PASSWORD. newPasswordMode is written to the instance
 * state so a recreated dialog keeps its form. Callers that want the set form must call
 * setNewPasswordMode(true) before showing the dialog.
 */
package com.meldaro.kidsbrowser.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldaro.kidsbrowser.BrowserActivity;
import com.meldaro.kidsbrowser.R;

public class PasswordDialog extends DialogFragment {

    public static final String TAG = "com.meldaro.kidsbrowser.fragments.PasswordDialog.TAG";
    private static final String PASSWORD ="com.meldaro.kidsbrowser.fragmentsPasswordDialog.PASSWORD";
    private static final String NEW_PASSWORD_MODE = "com.meldaro.kidsbrowser.fragments.PasswordDialog.NEW_PASSWORD_MODE";

    /**
     * Forces the set form even when a password exists; SettingsFragment turns it on to change the
     * PIN.
     */
    private boolean newPasswordMode = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog keeps the mode it was shown in.
        if (savedInstanceState != null) {
            newPasswordMode = savedInstanceState.getBoolean(NEW_PASSWORD_MODE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.password_dialog, null);

        AlertDialog alertDialog = builder.setView(view).create();

        View okButtom = view.findViewById(R.id.ok_button);

        TextView passwordTitle = (TextView)view.findViewById(R.id.password_title);
        final View repeatPasswordTitle = view.findViewById(R.id.repeat_password_title);
        final EditText passwordField = (EditText) view.findViewById(R.id.password);
        final EditText repeatPasswordField = (EditText) view.findViewById(R.id.repeat_password);
        final TextView errorText = (TextView)view.findViewById(R.id.error_info);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Empty when nothing has been saved yet, which sends the dialog to the set form.
        final String password = preferences.getString(PASSWORD, "");

        // Check form: the repeat field is hidden and only the first field is compared with the
        // stored value.
        if(!"".equals(password) && !newPasswordMode) {
            repeatPasswordTitle.setVisibility(View.GONE);
            repeatPasswordField.setVisibility(View.GONE);
            passwordTitle.setText(R.string.input_password);
            errorText.setVisibility(View.GONE);
            okButtom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String input = passwordField.getText().toString();
                    // On a match the dialog closes and then adult mode is enabled. On a mismatch
                    // the error line appears and the dialog stays open for another try.
                    if(password.equals(input)) {
                        if(getActivity() instanceof BrowserActivity) {
                            BrowserActivity activity = (BrowserActivity)getActivity();
                            dismiss();
                            activity.enableAdultMode();
                        }
                    } else {
                        setColoredText(errorText, R.color.passw_mismatch_color, R.string.incorrect_password);
                        errorText.setVisibility(View.VISIBLE);
                    }

                }
            });

        } else {

            // Set form: both fields get watchers that give live feedback. Each compares its own
            // new text with the other field, so editing either field updates the message.
            passwordField.addTextChangedListener(new OnTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field reports the incorrect-password text before any comparison, so
                    // two empty fields are never shown as matching.
                    if(s.toString().equals("")) {
                        setColoredText(errorText, R.color.passw_mismatch_color, R.string.incorrect_password);
                        return;
                    }
                    if(s.toString().equals(repeatPasswordField.getText().toString())) {
                        setColoredText(errorText, R.color.passw_match_color, R.string.passwords_match);
                    } else {
                        setColoredText(errorText, R.color.passw_mismatch_color, R.string.password_mismatch);
                    }
                }
            } );

            repeatPasswordField.addTextChangedListener(new OnTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().equals("")) {
                        setColoredText(errorText, R.color.passw_mismatch_color, R.string.incorrect_password);
                        return;
                    }

                    if(s.toString().equals(passwordField.getText().toString())) {
                        setColoredText(errorText, R.color.passw_match_color, R.string.passwords_match);
                    } else {
                        setColoredText(errorText, R.color.passw_mismatch_color, R.string.password_mismatch);
                    }
                }

            } );

            // Nothing happens unless the first field is non-empty and equals the repeat. For
            // example, "1234" twice is saved, while "1234" and "1243", or two empty fields, leave
            // the dialog open.
            okButtom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newPassw = passwordField.getText().toString();
                    String repeated = repeatPasswordField.getText().toString();
                    if(!TextUtils.isEmpty(newPassw) && newPassw.equals(repeated)) {
                        if(getActivity() instanceof BrowserActivity) {
                            BrowserActivity activity = (BrowserActivity)getActivity();
                            // commit() writes synchronously, so the new password is stored before
                            // the dialog closes and adult mode starts. The save happens only when
                            // the host is BrowserActivity.
                            preferences.edit().putString(PASSWORD, newPassw).commit();
                            dismiss();
                            activity.enableAdultMode();
                        }
                    }
                }
            });
        }

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreateDialog.
        outState.putBoolean(NEW_PASSWORD_MODE, newPasswordMode);
    }

    public void setNewPasswordMode(boolean newPasswordMode) {
        this.newPasswordMode = newPasswordMode;
    }

    /**
     * Sets both color and message, so each status update fully replaces the previous one. The
     * color is resolved through the fragment's context.
     */
    private void setColoredText(TextView textView, int colorRes, int textRes) {

        textView.setTextColor(getContext().getResources().getColor(colorRes));
        textView.setText(textRes);
    }

    /**
     * Leaves only onTextChanged abstract, so the two field watchers need not implement the other
     * TextWatcher callbacks.
     */
    private abstract class OnTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


        @Override
        public void afterTextChanged(Editable s) {}
    }
}
