/*
 * Back-key cancel of a pairing dialog: it logs the press, removes the dialog from the pairing
 * view's dialog manager, then calls Dlg_cancel_resume on that view.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingBackListener implements DialogInterface.OnCancelListener {

	final ViewPairingWith pairingView;

	PairingBackListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.info(pairingView.tag, "HW [back] clicked");
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		pairingView.Dlg_cancel_resume();
	}

}
