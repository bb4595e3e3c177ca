/*
 * Handles the negative button of the checkbox confirmation dialog in ViewSelectDataType by
 * unchecking the row's data map, refreshing the list and updating the import button.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class CheckboxNoListener implements DialogInterface.OnClickListener {
    final HashMap data;
    final ViewSelectDataType owner;

    CheckboxNoListener(ViewSelectDataType owner, HashMap data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Cancelling first triggers any registered cancel listener before the dismiss below.
        dialog.cancel();
        this.owner.dialogManager.dismissDialog((Dialog) dialog);
        this.data.put("checkbox", Boolean.valueOf(false));
        this.owner.adapter.notifyDataSetChanged();
        this.owner.updateImportButton();
    }
}
