/*
 * Passes property-animator callbacks on to a view-animation listener for the tile drop animation,
 * with null where an Animation would go. The endReported flag lets the listener see at most one
 * end for each start, whether the run finishes or is cancelled.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.Animator;
import android.view.animation.Animation;

class BaseTile$DropDragAnimation$1 implements Animator.AnimatorListener {
    final BaseTile$DropDragAnimation dropDragAnimation;
    final Animation.AnimationListener listener;
    private boolean endReported;

    BaseTile$DropDragAnimation$1(BaseTile$DropDragAnimation dropDragAnimation, Animation.AnimationListener animationListener) {
        this.dropDragAnimation = dropDragAnimation;
        this.listener = animationListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The flag is reset on each start so that a restarted animator can report its end again.
        this.endReported = false;
        this.listener.onAnimationStart(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.endReported) {
            this.endReported = true;
            this.listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Animator.cancel() calls onAnimationCancel and then onAnimationEnd. The shared flag stops
        // that second call from reporting a duplicate end.
        if (!this.endReported) {
            this.endReported = true;
            this.listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        this.listener.onAnimationRepeat(null);
    }
}
