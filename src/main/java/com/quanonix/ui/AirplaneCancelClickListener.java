/*
 * Handles Cancel on the airplane alert: it logs, cancels the dialog, and then removes it from the
 * owner screen's dialog manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class AirplaneCancelClickListener implements DialogInterface.OnClickListener
{
	final AirplaneAlertRunnable owner;

	AirplaneCancelClickListener(AirplaneAlertRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		Logger.debug(owner.owner.tag, "[cancel] clicked");
		dialog.cancel();
		owner.owner.dialogManager.removeDialog((Dialog) dialog);
	}
}
