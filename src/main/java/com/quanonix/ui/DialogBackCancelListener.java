/*
 * When back cancels a dialog, marks the chooser as dismissed, removes the dialog from the owner's
 * dialogManager and registers the owner's receivers again.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DialogBackCancelListener implements DialogInterface.OnCancelListener {
    final ViewHowToEnableBT owner;

    DialogBackCancelListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug(owner.tag, "HW [back] clicked");
        owner.chooseDialogDismissed = true;
        owner.dialogManager
                .removeDialog((Dialog) dialog);
        owner.registerReceivers();
    }
}
