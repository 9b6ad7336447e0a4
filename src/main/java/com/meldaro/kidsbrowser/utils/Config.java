/*
 * Holds the debug logging switch and the two browser mode values.
 */
package com.meldaro.kidsbrowser.utils;

public class Config {

    public static boolean DEBUG = false;
    public static final int CHILD_MODE = 0;
    public static final int ADULT_MODE = 1;
}
