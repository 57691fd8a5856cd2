/*
 * Animation update listener that paints the activity's device row with each frame's animated
 * color.
 */
package app.firetv.listeners;

import android.animation.ValueAnimator;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final MainActivityBase activity;

    public ColorAnimatorListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must yield Integer color values; any other type makes this cast throw.
        activity.deviceRowLayout.setBackgroundColor((int) valueAnimator.getAnimatedValue());
    }
}
