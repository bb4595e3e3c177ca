/*
 * Handles the positive button of the checkbox confirmation dialog in ViewSelectDataType. It
 * records the selection through the item-click listener's owner and marks the row checked.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashMap;

class CheckboxOkListener implements DialogInterface.OnClickListener {
    final HashMap data;
    final ViewSelectDataType owner;

    CheckboxOkListener(ViewSelectDataType owner, HashMap data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.owner.dialogManager.dismissDialog((Dialog) dialog);
        // The row map must hold an Integer under id and a non-null title, or the cast or toString
        // call throws.
        int id = ((Integer) this.data.get("id")).intValue();
        this.owner.itemClickListener.owner.selectItem(Integer.valueOf(id), this.data.get("title").toString());
        this.data.put("checkbox", Boolean.valueOf(true));
        this.owner.adapter.notifyDataSetChanged();
        this.owner.updateImportButton();
    }
}
