/*
 * On Cancel, cancels the dialog and removes it from dialogManager. Using cancel() rather than
 * dismiss() means any cancel listener set on the dialog also runs.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final ViewHowToEnableBT owner;

    DialogCancelListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug(owner.tag, "[Cancel] clicked");
        dialog.cancel();
        owner.dialogManager
                .removeDialog((Dialog) dialog);
    }
}
