/*
 * Animates the toolbar background between the two layers of its TransitionDrawable: child mode
 * runs the transition backwards, adult mode runs it forwards, and any other mode does nothing.
 */
package com.meldaro.kidsbrowser.utils;

import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.Toolbar;

public class AnimateUtils {

    public static void animateTransition(int mode, int animateDuration, Toolbar toolBar) {
        // The cast requires the toolbar background to be a TransitionDrawable; any other drawable
        // throws ClassCastException.
        TransitionDrawable transitionDrawable = (TransitionDrawable) toolBar.getBackground();
        switch (mode) {
            case Config.CHILD_MODE:
                transitionDrawable.reverseTransition(animateDuration);
                break;
            case Config.ADULT_MODE:
                transitionDrawable.startTransition(animateDuration);
                break;
            default:
                break;
        }
    }

}
