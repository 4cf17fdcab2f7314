/*
 * Copies each animated value from a ValueAnimator into a DialView's value field and requests a
 * redraw, so the dial sweeps frame by frame.
 */
package com.briredex.app.ui.views;

import android.animation.ValueAnimator;

final class DialAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final DialView dial;

    DialAnimatorListener(DialView dial) {
        this.dial = dial;
    }

    @Override
    final public void onAnimationUpdate(ValueAnimator animation) {
        dial.value = (Float) animation.getAnimatedValue();

        dial.invalidate();
    }
}
