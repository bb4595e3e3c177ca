/*
 * Back-key handler in ViewReadWriteData that removes the dialog and sends mode 0 to the remote
 * service, the same mode YesClickListener sends. Only RemoteException is caught, so other failures
 * propagate.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class ResumeBackListener implements DialogInterface.OnCancelListener {
    final ViewReadWriteData owner;

    ResumeBackListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "HW [back] clicked");
        try {
            this.owner.remoteService.setMode(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
