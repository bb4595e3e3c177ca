/*
 * Yes button that removes its dialog from the dialog manager, logs the press and then calls the
 * pairing view's finishApp, matching the OK handlers.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingYesFinishListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingYesFinishListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(pairingView.tag, "[yes] clicked");
		pairingView.finishApp();
	}

}
