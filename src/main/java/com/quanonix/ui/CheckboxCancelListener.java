/*
 * Back-key handler for a checkbox confirmation dialog of ViewSelectDataType. It dismisses the
 * dialog, marks the row's data map unchecked, refreshes the list and lets the owner recompute the
 * import button.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class CheckboxCancelListener implements DialogInterface.OnCancelListener {
    final HashMap data;
    final ViewSelectDataType owner;

    CheckboxCancelListener(ViewSelectDataType owner, HashMap data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.dialogManager.dismissDialog((Dialog) dialog);
        this.data.put("checkbox", Boolean.valueOf(false));
        this.owner.adapter.notifyDataSetChanged();
        this.owner.updateImportButton();
    }
}
