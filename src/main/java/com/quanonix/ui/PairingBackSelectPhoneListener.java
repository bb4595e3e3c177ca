/*
 * Back-key cancel of a pairing dialog that removes the dialog and logs the press. It then returns
 * to ViewSelectYourPhone through startActivityWithTransition with "close", the same route
 * PairingResumeListener takes.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanonix.log.Logger;

class PairingBackSelectPhoneListener implements DialogInterface.OnCancelListener {

	final ViewPairingWith pairingView;

	PairingBackSelectPhoneListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(pairingView.tag, "HW [back] clicked");
		pairingView.startActivityWithTransition(new Intent().setClass(pairingView,ViewSelectYourPhone.class),"close");
	}

}
