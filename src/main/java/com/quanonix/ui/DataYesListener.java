/*
 * The yes button on a read/write data dialog logs the press, removes the dialog from the view's
 * dialog manager and sets the remote service mode to 0, as DataOkListener does. Service errors are
 * printed and swallowed.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class DataYesListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataYesListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info(readWriteView.tag, "[yes] clicked");
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
		try {
			readWriteView.remoteService.setMode(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
