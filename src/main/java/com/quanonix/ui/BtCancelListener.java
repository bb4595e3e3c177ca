/*
 * Runs when the dialog tagged alert_cannot_open_bt is cancelled: it removes the dialog, calls
 * finishApp on the owner screen, and only after that clears the waiting-for-OS-setting flag.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class BtCancelListener implements DialogInterface.OnCancelListener
{
	final BtOpenFailRunnable owner;

	BtCancelListener(BtOpenFailRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.owner.dialogManager.removeDialog((Dialog) dialog);
		Logger.debug(owner.owner.tag, "HW [back] clicked");
		owner.owner.finishApp();
		owner.owner.setWaitingForOsSetting(false);
	}
}
