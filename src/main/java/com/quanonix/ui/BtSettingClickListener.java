/*
 * Handles the Setting button: after removing the dialog, it opens the system wireless settings and
 * posts message 158 to activityState 5000 ms later. The scan message listeners answer that message
 * by resetting the selection and starting a new scan.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quanonix.log.Logger;

class BtSettingClickListener implements DialogInterface.OnClickListener
{
	final BtOpenFailRunnable owner;

	BtSettingClickListener(BtOpenFailRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		owner.owner.dialogManager.removeDialog((Dialog) dialog);
		Logger.debug(owner.owner.tag, "[setting] clicked");
		Intent myIntent = new Intent(
				Settings.ACTION_WIRELESS_SETTINGS);
		owner.owner.startActivity(myIntent);
		owner.owner.activityState.sendMessageDelayed(owner.owner.activityState.obtainMessage(158),
				5000);
		owner.owner.setWaitingForOsSetting(false);
	}
}
