/*
 * Positive-button handler for the dedup dialog of ViewReport. It removes the dialog and launches
 * the contacts dedup activity in a new task for the transferred account, then exits the transfer
 * app whether or not that activity was found.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanonix.log.Logger;

class DedupOkListener implements DialogInterface.OnClickListener {
    final ViewReport owner;

    DedupOkListener(ViewReport owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Logger.info(this.owner.tag, "enter onClick-OK");
        this.owner.dialogManager.removeDialog((Dialog) dialog);
        Logger.info(this.owner.tag, "[ok] clicked");
        Intent intent = new Intent("com.htc.contacts.DEDUP_ACCOUNT_CONTACTS");
        // These defaults apply when the report has no account parameters. Each is overridden
        // separately, so a type supplied without a name keeps the default name.
        String type = "com.htc.android.pcsc";
        String name = "pcsc";
        if (this.owner.getParam("account_type") != null) {
            type = (String) this.owner.getParam("account_type");
        }
        if (this.owner.getParam("account_name") != null) {
            name = (String) this.owner.getParam("account_name");
        }
        Logger.info(this.owner.tag, "account_type : " + type);
        intent.putExtra("account_type", type);
        intent.putExtra("account_name", name);
        try {
            // The NEW_TASK flag starts the activity in its own task. If no handler exists, the
            // exception is logged and the app still exits below.
            this.owner.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Logger.info(this.owner.tag, "start activity:com.htc.contacts.DEDUP_ACCOUNT_CONTACTS");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warning(this.owner.tag, "not found activity:com.htc.contacts.DEDUP_ACCOUNT_CONTACTS");
        }
        this.owner.exitTransferApp();
        Logger.info(this.owner.tag, "exit onClick-OK");
    }
}
