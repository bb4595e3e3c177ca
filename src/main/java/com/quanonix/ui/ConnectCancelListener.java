/*
 * Handles back on the connecting dialog: it sets the owner's connectCanceled flag, removes the
 * dialog from dialogManager and dismisses it. DeviceConnectThread clears the flag when its attempt
 * ends.
 */
package com.quanonix.ui;

import android.content.DialogInterface;

import com.quanonix.log.Logger;

class ConnectCancelListener implements DialogInterface.OnCancelListener {
    final ViewHowToEnableBT owner;

    ConnectCancelListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.info(owner.tag,
                String.format("HW back clicked."));
        owner.connectCanceled = true;
        owner.dialogManager
                .removeDialog(owner.connectingDialog);
        dialog.dismiss();
    }
}
