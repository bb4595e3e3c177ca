/*
 * On OK, removes the dialog from dialogManager and passes the owner to AppFinisher to end the app;
 * AppFinisher casts it, so it must be a ViewController.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DialogOkListener implements DialogInterface.OnClickListener {
    final ViewHowToEnableBT owner;

    DialogOkListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialogManager.removeDialog((Dialog) dialog);
        Logger.debug(owner.tag, "[ok] clicked");
        AppFinisher.getInstance().finishApp(owner);
    }
}
