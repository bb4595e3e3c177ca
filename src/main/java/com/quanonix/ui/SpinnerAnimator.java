/*
 * Shows a spinning update icon in an ImageView, using one static rotation shared by every view it
 * animates.
 */
package com.quanonix.ui;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.quanonix.R;

public class SpinnerAnimator
{
	private static Animation spinAnimation;

	private static final String tag = SpinnerAnimator.class.getSimpleName();

	static
	{
		// A full turn about the view's centre, repeated indefinitely at constant speed.
		spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	public static void showUpdating(ImageView iView)
	{
		// Setting the duration on the shared animation affects every view already running it.
		spinAnimation.setDuration(1000);
		iView.setImageResource(R.drawable.common_updates_light);

		/* spin the icon */
		if (iView.getAnimation() == null)
		{
			// Started only when the view has no animation, so repeated calls do not restart the
			// spin.
			iView.startAnimation(spinAnimation);
		}
	}

}
