/*
 * The OK button on a read/write data dialog removes the dialog from the view's dialog manager,
 * logs the press and sets the remote service mode to 0, as DataYesListener does.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class DataOkListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataOkListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
		Logger.info(readWriteView.tag, "[ok] clicked");
		// A RemoteException is printed and swallowed, so the dialog stays removed when the mode
		// change fails.
		try {
			readWriteView.remoteService.setMode(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
