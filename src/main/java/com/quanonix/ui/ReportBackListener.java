/*
 * Back-key handler for a ViewReport dialog. It removes the dialog from the manager first, then
 * exits the transfer app.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

class ReportBackListener implements DialogInterface.OnCancelListener {
    final ViewReport owner;

    ReportBackListener(ViewReport owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        this.owner.exitTransferApp();
    }
}
