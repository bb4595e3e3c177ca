/*
 * Broadcast receiver that finishes its activity when an intent with the action FinishActivity
 * arrives. Other actions are ignored.
 */
package com.quanonix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishActivityReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	FinishActivityReceiver(final BaseActivity act) {
		
		activity = act;
		
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		if (action.equals("FinishActivity")) {

			activity.finish();
		}

	}
}
