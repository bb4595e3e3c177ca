/*
 * Cancel-button handler for a ViewReport dialog. Because it calls cancel(), any cancel listener on
 * the same dialog also runs. If ReportBackListener is that listener, this button exits the app
 * too.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class ReportCancelListener implements DialogInterface.OnClickListener {
    final ViewReport owner;

    ReportCancelListener(ViewReport owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Logger.info(this.owner.tag, "[cancel] clicked");
        // cancel() fires any cancel listener registered on the dialog before removeDialog runs.
        dialog.cancel();
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "exit onClick-cancel");
    }
}
