/*
 * Only cancels the dialog; unlike the other pairing button handlers it does not remove it from the
 * dialog manager.
 */
package com.quanonix.ui;

import android.content.DialogInterface;

class PairingCancelListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingCancelListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface d, int w) {
		d.cancel();
	}

}
