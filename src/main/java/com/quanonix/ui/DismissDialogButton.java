/*
 * Button listener for ViewSelectDataType. Its onPreClick hook calls dismissDialog with null, but
 * only when the dialog manager reports at least one dialog.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.app.Dialog;

class DismissDialogButton extends ButtonClickListener {
    final ViewSelectDataType owner;

    DismissDialogButton(ViewSelectDataType owner, Activity activity, String tag) {
        super(activity, tag);
        this.owner = owner;
    }

    @Override
    void onPreClick() {
        if (this.owner.dialogManager.dialogCount() > 0) {
            this.owner.dialogManager.dismissDialog((Dialog) null);
        }
    }
}
