/*
 * When a pairing dialog is cancelled, such as by the back key, it removes the dialog from the
 * dialog manager and calls the pairing view's finishApp.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class PairingBackFinishListener implements DialogInterface.OnCancelListener {

	final ViewPairingWith pairingView;

	PairingBackFinishListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		pairingView.finishApp();
	}

}
