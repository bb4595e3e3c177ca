/*
 * Plays the tile's drop animation. It builds one 400 ms animator that carries a moveY range and an
 * alpha range, and the update listener applies those values to the view. Lifecycle events go on to
 * the caller's listener. It returns false without animating when any argument is null.
 */
package com.htc.lib1.cc.widget.reminder.drag;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

class BaseTile$DropDragAnimation extends DragAnimationBase {
    final BaseTile tile;
    /**
     * Easing curve for the drop; it is used only when the tile does not fade out.
     */
    private KeySplineInterpolator mKeySplineInterpolator = new KeySplineInterpolator(0.34f, 0.74f, 0.0f, 1.0f);

    BaseTile$DropDragAnimation(BaseTile tile) {
        this.tile = tile;
    }

    @Override
    public boolean playDropAnimation(View view, Animation.AnimationListener listener, Bundle option) {
        if (view == null || listener == null || option == null) {
            return false;
        }
        boolean fadeOut = this.tile.fadOutwhenDrop();
        int y = option.getInt("OriginalY", 0);
        // moveY runs from DragViewTop - OriginalY to -DragViewHeight - OriginalY. For example, top
        // 300, original 100 and height 80 give 200 down to -180. Without a fade, alpha is held at
        // a constant 1.
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofInt("moveY", new int[]{option.getInt("DragViewTop", 0) - y, -option.getInt("DragViewHeight", 0) - y}), fadeOut ? PropertyValuesHolder.ofFloat("myAlpha", this.tile.mFadeoutAnime) : PropertyValuesHolder.ofFloat("myAlpha", new float[]{(float) 1, (float) 1})});
        if (oa == null) {
            return false;
        }
        oa.setDuration(400);
        // Fading drops keep the animator's default interpolator.
        if (!(this.mKeySplineInterpolator == null || fadeOut)) {
            oa.setInterpolator(this.mKeySplineInterpolator);
        }
        oa.addListener(new BaseTile$DropDragAnimation$1(this, listener));
        oa.addUpdateListener(new BaseTile$DropDragAnimation$2(this, view, fadeOut));
        oa.start();
        return true;
    }
}
