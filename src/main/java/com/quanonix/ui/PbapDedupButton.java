/*
 * Button handler on the ViewReport screen that chooses between offering contact dedup and exiting
 * the app. It queries which activities handle the dedup action and loads the operation history for
 * the phone. It shows the dedup dialog only when at least one handler exists and MessageHandler
 * recorded pbap_success; otherwise it exits.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quanonix.log.Logger;
import com.quanonix.service.OpHistoryStore;

import java.util.HashMap;
import java.util.List;

class PbapDedupButton extends ButtonClickListener {
    final ViewReport owner;

    PbapDedupButton(ViewReport owner, Activity activity, String tag) {
        super(activity, tag);
        this.owner = owner;
    }

    @Override
    public synchronized void handleClick() {
        Logger.info(this.owner.tag, "enter function btnClick");
        List pbapList;
        NestedIntMap wroteMap;
        if (this.activity.isFinishing()) {
            Logger.debug(this.tag, "abort btnClick");
            return;
        }
        Logger.info(this.owner.tag, "before getPackageManager()");
        PackageManager packageManager = this.owner.getPackageManager();
        Logger.info(this.owner.tag, "after getPackageManager()");
        Intent intent = new Intent("com.htc.contacts.DEDUP_ACCOUNT_CONTACTS");
        // With flags 0, the query also returns activities that lack the default category. An empty
        // list sends the click to exitTransferApp.
        pbapList = packageManager.queryIntentActivities(intent, 0);
        Logger.info(this.owner.tag, "after queryIntentActivities()");
        // History is keyed by Bluetooth address and then by the first module's type plus 100; for
        // example, type 3 looks up key 103. Missing entries are only logged.
        wroteMap = OpHistoryStore.loadHistory(this.owner.getApplicationContext(), this.owner.phone);
        if (wroteMap.containsKey(this.owner.phone.btDevice.address)) {
            HashMap bthistory = (HashMap) wroteMap.get(this.owner.phone.btDevice.address);
            if (bthistory != null) {
                Integer key = Integer.valueOf(this.owner.phone.modules.get(0).moduleType + 100);
                if (bthistory.containsKey(key)) {
                    ((Integer) bthistory.get(key)).intValue();
                } else {
                    Logger.error(this.owner.tag, "cannot find last wrote count item.");
                }
            } else {
                Logger.error(this.owner.tag, "cannot get bt address item from opHistory");
            }
        }
        Logger.info(this.owner.tag, "after saving record");
        if (pbapList.size() > 0 && this.owner.getParam("pbap_success") != null) {
            Logger.info(this.owner.tag, "call Dlg_pbap_dedup");
            this.owner.Dlg_pbap_dedup();
        } else {
            Logger.info(this.owner.tag, "call exitTransferApp");
            this.owner.exitTransferApp();
        }
    }

}
