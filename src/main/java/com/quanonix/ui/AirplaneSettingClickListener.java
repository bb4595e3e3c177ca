/*
 * Handles OK on the airplane alert by removing the dialog and then posting message 158 to the
 * owner's activityState handler. The scan message listeners answer that message by resetting the
 * selection and scanning again.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.quanonix.log.Logger;

class AirplaneSettingClickListener implements DialogInterface.OnClickListener
{
	final AirplaneAlertRunnable owner;

	AirplaneSettingClickListener(AirplaneAlertRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		owner.owner.dialogManager.removeDialog((Dialog) dialog);
		Logger.debug(owner.owner.tag, "[setting] clicked");
		// Below API 17 the code writes AIRPLANE_MODE_ON as 0 and broadcasts the change itself,
		// then waits 10000 ms before asking for the rescan; from 17 up the message goes out at
		// once.
		if(Build.VERSION.SDK_INT < 17)
		{
			Settings.System.putInt(owner.owner.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			Intent intent_airplane = new Intent(
					Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent_airplane.putExtra("state", false);
			owner.owner.sendBroadcast(intent_airplane);
			owner.owner.activityState.sendMessageDelayed(owner.owner.activityState.obtainMessage(158),
					10000);
		}
		else
		{
			owner.owner.activityState.sendMessage(owner.owner.activityState.obtainMessage(158));
		}
	}
}
