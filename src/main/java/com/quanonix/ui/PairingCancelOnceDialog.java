/*
 * Cancel-button handler for the pairing screen that calls Dlg_pair_cancel at most once, until the
 * public cancelled flag is cleared again by the no, yes or dismiss handlers.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.view.View;

class PairingCancelOnceDialog extends ButtonClickListener {
	public boolean cancelled = false;
	final ViewPairingWith pairingView;

	public PairingCancelOnceDialog(ViewPairingWith pairingView, Activity a,String str) {
		super(a,str);
		this.pairingView = pairingView;
	}
	
	/**
	 * Synchronized so two quick clicks cannot both see cancelled as false and both call
	 * Dlg_pair_cancel.
	 */
	private synchronized void cancelPairing() {
		if (!cancelled) {
			cancelled = true;
			pairingView.Dlg_pair_cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while the static canClick flag is false.
		if (ViewPairingWith.canClick == true)
			cancelPairing();		
	}
}
