/*
 * On OK in the unable-to-connect dialog, only removes that dialog from the owner's dialogManager;
 * no retry or other action follows.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class UnableConnectOkListener implements DialogInterface.OnClickListener {
    final ViewHowToEnableBT owner;

    UnableConnectOkListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug(owner.tag,
                "Dialog_Unable_Connect, [OK] clicked");
        owner.dialogManager
                .removeDialog((Dialog) dialog);
    }
}
