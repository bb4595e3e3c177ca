/*
 * Positive-button handler in ViewSelectDataType that dismisses the dialog and opens ViewReport
 * with the open transition, going straight from selection to the report screen.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanonix.log.Logger;

class SelectOkListener implements DialogInterface.OnClickListener {
    final ViewSelectDataType owner;

    SelectOkListener(ViewSelectDataType owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.owner.dialogManager.dismissDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "[ok] clicked");
        this.owner.startActivityWithTransition(new Intent().setClass(this.owner, ViewReport.class), "open");
    }
}
