/*
 * Closes the rescan-count dialog, resets rescanCount to 0 so RescanClickListener can count to 3
 * again, and starts a new scan through resetScan.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class RescanCountDialogListener implements DialogInterface.OnClickListener
{
	final ViewSelectYourPhone owner;

	 RescanCountDialogListener(ViewSelectYourPhone owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		owner.dialogManager.removeDialog((Dialog) dialog);
		owner.rescanCount = 0;
		owner.resetScan();
	}
}
