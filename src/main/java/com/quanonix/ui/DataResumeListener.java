/*
 * The resume button removes its dialog from the read/write view's dialog manager, logs the press
 * and sets the remote service mode to 1. DataBackListener sends the same value on a back press,
 * and service errors are printed and ignored.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class DataResumeListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataResumeListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(readWriteView.tag, "[resume] clicked");
		try {
			readWriteView.remoteService.setMode(1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
