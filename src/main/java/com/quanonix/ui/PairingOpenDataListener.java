/*
 * Dialog button that removes its dialog from the pairing view's dialog manager and opens
 * ViewReadWriteData with "open". Code 309 in PairingMessageHandler takes the same route when no
 * duplicate dialog is shown.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

class PairingOpenDataListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingOpenDataListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		pairingView.dialogManager.removeDialog((Dialog) arg0);
		pairingView.startActivityWithTransition(new Intent().setClass(pairingView,ViewReadWriteData.class),"open");
	}

}
