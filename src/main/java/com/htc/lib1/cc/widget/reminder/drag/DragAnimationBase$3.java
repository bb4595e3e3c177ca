/*
 * Bridges animator callbacks to a view-animation listener, passing null for the Animation. Both
 * the end path and the cancel path go through deliverEnd. Its flag gives the listener one end per
 * run, even though a cancel is followed by an end.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.Animator;
import android.view.animation.Animation;

class DragAnimationBase$3 implements Animator.AnimatorListener {
    final DragAnimationBase animationBase;
    final Animation.AnimationListener listener;
    private boolean endDelivered;

    DragAnimationBase$3(DragAnimationBase animationBase, Animation.AnimationListener animationListener) {
        this.animationBase = animationBase;
        this.listener = animationListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.endDelivered = false;
        this.listener.onAnimationStart(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        deliverEnd();
    }

    /**
     * Reports the end only if that has not yet happened in this run; onAnimationStart resets the
     * flag for the next run.
     */
    private void deliverEnd() {
        if (!this.endDelivered) {
            this.endDelivered = true;
            this.listener.onAnimationEnd(null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        deliverEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        this.listener.onAnimationRepeat(null);
    }
}
