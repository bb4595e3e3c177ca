/*
 * On a cancel of a read/write data dialog, such as by the back key, it logs the press, removes the
 * dialog from the view's dialog manager, then calls the view's Dlg_resume_cancel.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DataBackResumeListener implements DialogInterface.OnCancelListener {

	final ViewReadWriteData readWriteView;

	DataBackResumeListener(ViewReadWriteData readWriteView) {
		this.readWriteView = readWriteView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.info(readWriteView.tag, "HW [back] clicked");

		readWriteView.dialogManager.removeDialog((Dialog) dialog);
		readWriteView.Dlg_resume_cancel();

	}

}
