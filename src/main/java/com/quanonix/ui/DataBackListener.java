/*
 * Handles a cancel, such as the hardware back key, on a read/write data dialog: it removes the
 * dialog from the view's dialog manager, logs the press and sets the remote service mode to 1.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class DataBackListener implements DialogInterface.OnCancelListener {

	final ViewReadWriteData readWriteView;

	DataBackListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(readWriteView.tag, "HW [back] clicked");
		// Mode 1 is the same value DataResumeListener sends; a RemoteException is printed and
		// swallowed, so the dialog is already gone even if the call fails.
		try {
			readWriteView.remoteService.setMode(1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
