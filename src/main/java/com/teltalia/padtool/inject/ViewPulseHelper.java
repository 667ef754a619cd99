/*
 * A stateless helper with one static animation method.
 */
package com.teltalia.padtool.inject;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class ViewPulseHelper {
    /**
     * Grows the view by a fifth about its center and back once.
     */
    static void pulse(View view) {
        Animation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        // REVERSE with one repeat plays 200 ms up to 1.2x and 200 ms back, 400 ms in all, and ends
        // at normal size.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }
}
