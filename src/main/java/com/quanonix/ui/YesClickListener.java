/*
 * Positive-button handler in ViewReadWriteData that removes the dialog before sending mode 0 to
 * the remote service, so the dialog closes even when the call fails. Only RemoteException is
 * caught.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.quanonix.log.Logger;

class YesClickListener implements DialogInterface.OnClickListener {
    final ViewReadWriteData owner;

    YesClickListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "[yes] clicked");
        try {
            this.owner.remoteService.setMode(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
