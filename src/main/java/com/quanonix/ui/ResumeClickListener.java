package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

/**
 * Dialog button that resumes the transfer: it closes the dialog and sends 3 (the reader stops waiting for the user) to the remote
 * service.
 */
class ResumeClickListener implements DialogInterface.OnClickListener {
    final ViewReadWriteData owner;

    ResumeClickListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        // The dialog is already closed, so a failed remote call only prints a stack trace.
        Logger.info(this.owner.tag, "[resume] clicked");
        try {
            this.owner.remoteService.setMode(3);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
