/*
 * Forwards animator lifecycle events to a view-animation listener, with null as the Animation. On
 * cancel the end is reported straight away. The cancelled flag then makes the following
 * onAnimationEnd return silently, so no second end reaches the listener.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.Animator;
import android.view.animation.Animation;

class DragAnimationBase$5 implements Animator.AnimatorListener {
    final DragAnimationBase animationBase;
    final Animation.AnimationListener listener;
    private boolean cancelled;

    DragAnimationBase$5(DragAnimationBase animationBase, Animation.AnimationListener animationListener) {
        this.animationBase = animationBase;
        this.listener = animationListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset at start so each run begins able to report its own end.
        this.cancelled = false;
        this.listener.onAnimationStart(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.cancelled) {
            this.cancelled = false;
            return;
        }
        this.listener.onAnimationEnd(null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.cancelled = true;
        this.listener.onAnimationEnd(null);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Repeats pass straight through, also with null as the Animation.
        this.listener.onAnimationRepeat(null);
    }
}
