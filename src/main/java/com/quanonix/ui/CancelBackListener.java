/*
 * Handles the back key on the cancel-confirmation dialog of ViewReadWriteData. It clears the
 * owner's paused flag, removes the dialog and resets the cancel button's latch so a later press
 * can send its mode again, then disables the back-press listener and sends mode 2.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

/**
 * Back-key on the cancel-confirmation dialog resumes the transfer (2) and leaves the cancel button
 * disabled.
 */
class CancelBackListener implements DialogInterface.OnCancelListener {
    final ViewReadWriteData owner;

    CancelBackListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        Logger.info(this.owner.tag, "HW [back] clicked");
        this.owner.notifyPaused = false;
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        ((CancelButtonListener) this.owner.backPressListener).cancelled = false;
        this.owner.backPressListener.enabled = false;
        // Remote failures are only printed, and the dialog is already removed by this point.
        try {
            this.owner.remoteService.setMode(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
