/*
 * Cancel button on a pairing dialog: it logs the press and cancels the dialog, which runs its
 * cancel listener if one is set. It then removes the dialog from the pairing view's dialog
 * manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingCancelClickListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingCancelClickListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info(pairingView.tag, "[cancel] clicked");
		dialog.cancel();
		pairingView.dialogManager.removeDialog((Dialog) dialog);
	}

}
