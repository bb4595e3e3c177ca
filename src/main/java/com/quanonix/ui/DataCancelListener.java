/*
 * Cancel button handler for a read/write data dialog: it logs the press, cancels the dialog, which
 * runs any cancel listener set on it, then removes it from the dialog manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DataCancelListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataCancelListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info(readWriteView.tag, "[cancel] clicked");
		dialog.cancel();
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
	}

}
