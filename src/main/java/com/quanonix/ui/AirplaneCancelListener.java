/*
 * Runs when the airplane alert is cancelled, for example by the back key. The dialog leaves the
 * dialog manager first, and then the owner screen ends the app through finishApp.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class AirplaneCancelListener implements DialogInterface.OnCancelListener
{
	final AirplaneAlertRunnable owner;

	AirplaneCancelListener(AirplaneAlertRunnable owner) {
		this.owner = owner;
	}

	@Override
	public 	void onCancel(DialogInterface dialog) {
		owner.owner.dialogManager.removeDialog((Dialog) dialog);
		Logger.debug(owner.owner.tag, "HW [back] clicked");
		owner.owner.finishApp();
	}
}
