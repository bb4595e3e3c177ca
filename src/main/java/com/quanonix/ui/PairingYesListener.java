/*
 * Yes button of a pairing dialog: it removes the dialog, clears cancelListener.cancelled and logs
 * the press. It then either calls finishApp or opens the cancel listener's target activity.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class PairingYesListener implements DialogInterface.OnClickListener {

	final ViewPairingWith pairingView;

	PairingYesListener(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pairingView.dialogManager.removeDialog((Dialog) dialog);
		pairingView.cancelListener.cancelled = false;
		
		Logger.info(pairingView.tag, "[yes] clicked");
		// The comparison ignores case, so a className of "com.quanonix.ui.viewappfinish" also
		// calls finishApp instead of openTargetActivity.
		if( pairingView.cancelListener.className.compareToIgnoreCase("com.quanonix.ui.ViewAppFinish")==0 ){
			pairingView.finishApp();
		}
		else{
			pairingView.cancelListener.openTargetActivity();
		}
	}

}
