/*
 * Button handler that logs the cancel press, cancels the dialog (which also runs its cancel
 * listener, if one is set) and then removes it from the read/write view's dialog manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DataCancelDismissListener implements DialogInterface.OnClickListener {

	final ViewReadWriteData readWriteView;

	DataCancelDismissListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info(readWriteView.tag, "[cancel] clicked");
		dialog.cancel();
		readWriteView.dialogManager.removeDialog((Dialog) dialog);
	}

}
