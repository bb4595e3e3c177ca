/*
 * OK button of a pairing dialog: it removes the dialog from the dialog manager, logs the press and
 * calls finishApp on the pairing view, as PairingConfirmOkListener does.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingOkListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingOkListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(pairingView.tag, "[ok] clicked");
		pairingView.finishApp();
	}

}
