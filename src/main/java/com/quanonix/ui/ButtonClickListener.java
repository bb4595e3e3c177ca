/*
 * Turns a click into navigation. onClick picks a transition direction from the orientation and the
 * clicked view, disables that view, and calls handleClick. handleClick either finishes the app or
 * starts the activity whose class name was given at construction. Subclasses can override
 * onPreClick to clear enabled, which cancels the navigation.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.quanonix.R;
import com.quanonix.log.Logger;

class ButtonClickListener implements View.OnClickListener {

	String className = null;
	Boolean enabled = new Boolean(true);
	String tag = "[CBtnListener]";

	Activity activity = null;
	boolean closing = false;

	ButtonClickListener(final Activity a, final String cName) {
		className = cName;
		activity = a;
	}

	/**
	 * Runs before the enabled check; it is empty here, so the check sees whatever a subclass
	 * leaves in enabled.
	 */
	void onPreClick() {

	}

	public synchronized void handleClick() {

		Logger.info(tag, "" + activity);
		Logger.info(tag, className);

		if (activity.isFinishing()) {
			Logger.info(tag, "abort btnClick");
			return;
		}

		this.onPreClick();

		if (enabled == false) {
			Logger.warn(tag, "skip pre-ordered view");
			return;
		}

		// Compared ignoring case; any other name is loaded by reflection in openTargetActivity.
		if (className.compareToIgnoreCase("com.quanonix.ui.ViewAppFinish") == 0) {

			AppFinisher.getInstance().finishApp(activity);
		} else {

			this.openTargetActivity();
		}

	}

	void openTargetActivity() {
		if (activity.isFinishing()) {
			Logger.info(tag, "abort btnClick");
			return;
		}

		final String transString = closing ? "Close" : "Open";

		Class targetClass;
		BaseActivity.hasActivityParam = false;

		try {
			// A class that cannot be loaded, or an activity that is not a ViewController, ends in
			// the catch below. There the error is only printed, so the click then does nothing.
			targetClass = Class.forName(className);
			final Intent mIntent = new Intent().setClass(
					activity.getApplicationContext(), targetClass);
			((ViewController) activity).startActivityWithTransition(mIntent,
					transString);

		} catch (final Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View v) {

		Logger.debug(tag, "In onClick");

		final Configuration config = activity.getApplicationContext()
				.getResources().getConfiguration();
		// In landscape, tapping footer_button_next sets closing true, giving a Close transition;
		// the same tap in portrait gives Open. A null view or the back button gives the opposite
		// value. Any other view id leaves closing as it was.
		if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			if (v != null
					&& v.getId() != R.id.footer_button_back) {
				if (v.getId() == R.id.footer_button_next) {
					closing = true;
				}
			} else {
				closing = false;
			}
		} else {
			if (v != null
					&& v.getId() != R.id.footer_button_back) {
				if (v.getId() == R.id.footer_button_next) {
					closing = false;
				}
			} else {
				closing = true;
			}
		}
		if (v != null) {
			// Disabled before handling, so a second tap on the same view cannot start another
			// navigation.
			v.setEnabled(false);
		}

		this.handleClick();

	}
}
