/*
 * The resume button removes its dialog, logs the press and returns to ViewSelectYourPhone through
 * startActivityWithTransition with "close", the same route PairingBackSelectPhoneListener takes on
 * a back press.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanonix.log.Logger;

class PairingResumeListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingResumeListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(pairingView.tag, "[resume] clicked");
		pairingView.startActivityWithTransition(new Intent().setClass(pairingView,ViewSelectYourPhone.class),"close");
	}

}
