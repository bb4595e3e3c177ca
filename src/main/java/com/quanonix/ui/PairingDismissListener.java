/*
 * On cancel of a pairing dialog, it removes the dialog and clears cancelListener.cancelled so a
 * later cancel click is acted on again, then logs the back press.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingDismissListener implements DialogInterface.OnCancelListener {

	final ViewPairingWith pairingView;

	PairingDismissListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		pairingView.cancelListener.cancelled = false;
		Logger.info(pairingView.tag, "HW [back] clicked");
	}

}
