/*
 * Runs on each frame of an animator with a single unnamed integer value and applies that value as
 * a vertical scroll. It cancels the run once the view is detached.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.ValueAnimator;
import android.view.View;

class DragAnimationBase$6 implements ValueAnimator.AnimatorUpdateListener {
    final DragAnimationBase animationBase;
    final View view;

    DragAnimationBase$6(DragAnimationBase animationBase, View view) {
        this.animationBase = animationBase;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null && this.view != null) {
            if (this.view.getParent() == null) {
                animation.cancel();
                return;
            }
            // The unnamed getAnimatedValue() is cast to Integer, so the animator must animate one
            // int value; a value of 40 scrolls to y = -40.
            int step = ((Integer) animation.getAnimatedValue()).intValue();
            this.view.scrollTo(0, -step);
        }
    }
}
