/*
 * Writes error messages to Logcat under one tag, but only while Config.DEBUG is true.
 */
package com.meldaro.kidsbrowser.utils;

import android.util.Log;

public class L {

    public static void e(String message) {
        if (Config.DEBUG) {
            Log.e("KidsBrowser", message);
        }
    }
}
