/*
 * Runs on each frame: it applies the animated myAlpha to the view's alpha and moveX/moveY to its
 * scroll position. It cancels the animator when the view has no parent.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.ValueAnimator;
import android.view.View;

class DragAnimationBase$2 implements ValueAnimator.AnimatorUpdateListener {
    final DragAnimationBase animationBase;
    final View view;

    DragAnimationBase$2(DragAnimationBase animationBase, View view) {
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
            this.view.setAlpha(((Float) animation.getAnimatedValue("myAlpha")).floatValue());
            // Both offsets are negated. For example, moveX 50 and moveY -30 scroll to (-50, 30),
            // which shifts the content 50 px right and 30 px up.
            this.view.scrollTo(-(((Integer) animation.getAnimatedValue("moveX")).intValue()), -(((Integer) animation.getAnimatedValue("moveY")).intValue()));
        }
    }
}
