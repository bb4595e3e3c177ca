/*
 * Runs on each frame of the drop animation. It reads the animated moveY, and myAlpha when fading,
 * and applies them as scroll position and alpha. The run is cancelled once the view has left its
 * parent.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.ValueAnimator;
import android.view.View;

class BaseTile$DropDragAnimation$2 implements ValueAnimator.AnimatorUpdateListener {
    final BaseTile$DropDragAnimation dropDragAnimation;
    final boolean fadeOut;
    final View view;

    BaseTile$DropDragAnimation$2(BaseTile$DropDragAnimation dropDragAnimation, View view, boolean fadeOut) {
        this.dropDragAnimation = dropDragAnimation;
        this.view = view;
        this.fadeOut = fadeOut;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null && this.view != null) {
            // A detached view has nothing visible to move, so the run stops; the animator's
            // listeners still receive cancel and then end.
            if (this.view.getParent() == null) {
                animation.cancel();
                return;
            }
            if (this.fadeOut) {
                this.view.setAlpha(((Float) animation.getAnimatedValue("myAlpha")).floatValue());
            }
            // moveY is negated, so a moveY of 200 scrolls to y = -200, which draws the content 200
            // px lower.
            this.view.scrollTo(0, -((Integer) animation.getAnimatedValue("moveY")).intValue());
        }
    }
}
