/*
 * Does what PairingCancelClickListener does without the log line: it cancels the dialog, running
 * any cancel listener on it, then removes it from the dialog manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class PairingCancelDismissListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingCancelDismissListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		pairingView.dialogManager.removeDialog((Dialog) dialog);
	}

}
