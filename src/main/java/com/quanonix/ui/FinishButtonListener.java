/*
 * Button listener whose onClick only finishes the owner phone screen, overriding
 * ButtonClickListener's own click handling.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.view.View;

class FinishButtonListener extends ButtonClickListener
{
	final ViewSelectYourPhone owner;

	FinishButtonListener(ViewSelectYourPhone owner, Activity activity, String tag) {
		super(activity, tag);
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.finish();
	}
}
