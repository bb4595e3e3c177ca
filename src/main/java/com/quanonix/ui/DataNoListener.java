/*
 * Button handler for a "no" choice on a read/write data dialog: it logs it, cancels the dialog,
 * which runs any cancel listener on it, and removes it from the view's dialog manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DataNoListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataNoListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info(readWriteView.tag, "[no] clicked");
		dialog.cancel();
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
	}

}
