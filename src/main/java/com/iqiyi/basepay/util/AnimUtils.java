/*
 * Builds vertical slides that move a view by its own height; each call returns a new Animation, so
 * views never share one.
 */
package com.iqiyi.basepay.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slide of the half-screen cashier pages: in from the bottom, out to the bottom.
 */
public class AnimUtils {

    /**
     * Both slides last 300 ms.
     */
    private static final long DURATION = 300L;

    public static Animation enterAnim() {
        // Y starts one full own height below (1) and ends in place (0); X stays at 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation exitAnim() {
        // The reverse of enterAnim: Y runs from 0 to 1, ending one height below.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(DURATION);
        return animation;
    }
}
