/*
 * OK button of a pairing dialog: it removes the dialog from the dialog manager, logs the press and
 * then calls the pairing view's finishApp.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingConfirmOkListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingConfirmOkListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(pairingView.tag, "[ok] clicked");
		pairingView.finishApp();
	}

}
