/*
 * Negative-button handler for a ViewReadWriteData dialog. It re-arms the cancel button's latch so
 * a later press can send its mode again, then cancels the dialog and removes it from the dialog
 * manager.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class NoClickListener implements DialogInterface.OnClickListener {
    final ViewReadWriteData owner;

    NoClickListener(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Logger.info(this.owner.tag, "[no] clicked");
        ((CancelButtonListener) this.owner.backPressListener).cancelled = false;
        // cancel() fires any cancel listener registered on the dialog before removeDialog runs.
        dialog.cancel();
        this.owner.dialogManager.removeDialog((Dialog) dialog);
    }
}
