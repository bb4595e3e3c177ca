/*
 * Runs on each frame: it moves the view by the negated moveX/moveY scroll values and leaves alpha
 * untouched. It cancels the animator once the view is detached.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.ValueAnimator;
import android.view.View;

class DragAnimationBase$4 implements ValueAnimator.AnimatorUpdateListener {
    final DragAnimationBase animationBase;
    final View view;

    DragAnimationBase$4(DragAnimationBase animationBase, View view) {
        this.animationBase = animationBase;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null && this.view != null) {
            // Without a parent there is nothing visible to move, so the run stops and the
            // listeners get cancel and then end.
            if (this.view.getParent() == null) {
                animation.cancel();
                return;
            }
            this.view.scrollTo(-(((Integer) animation.getAnimatedValue("moveX")).intValue()), -(((Integer) animation.getAnimatedValue("moveY")).intValue()));
        }
    }
}
