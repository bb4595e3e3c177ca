/*
 * Positive-button handler in ViewSelectDataType that only dismisses the dialog and logs the click.
 * Unlike the checkbox dialog listeners, it changes no selection state.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class SelectYesListener implements DialogInterface.OnClickListener {
    final ViewSelectDataType owner;

    SelectYesListener(ViewSelectDataType owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.dialogManager.dismissDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "[yes] clicked");
    }
}
