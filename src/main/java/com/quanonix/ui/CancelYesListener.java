/*
 * Confirms a cancel from the cancel dialog of ViewReadWriteData. It sets notifyPaused, which makes
 * MessageHandler exit instead of opening the report once all modules finish. It then re-arms the
 * cancel latch, enables the back-press listener, calls Dlg_process_Cancel and sends mode 4.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class CancelYesListener implements DialogInterface.OnClickListener {
    final ViewReadWriteData owner;

    CancelYesListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Logger.info(this.owner.tag, "[cancel-yes] clicked");
        this.owner.notifyPaused = true;
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        ((CancelButtonListener) this.owner.backPressListener).cancelled = false;
        this.owner.backPressListener.enabled = true;
        this.owner.Dlg_process_Cancel();
        try {
            this.owner.remoteService.setMode(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
