/*
 * The no button clears cancelListener.cancelled so a later cancel click is acted on again, then
 * logs and removes the dialog; it does not call cancel on the dialog.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingNoListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingNoListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.cancelListener.cancelled = false;
		Logger.info(pairingView.tag, "[no] clicked");
		pairingView.dialogManager.removeDialog((Dialog) dialog);
	}

}
