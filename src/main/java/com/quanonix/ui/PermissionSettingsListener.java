/*
 * Dialog button handler for ApplyPermission that calls openAppSettings and then finishes the
 * ApplyPermission activity.
 */
package com.quanonix.ui;

import android.content.DialogInterface;

class PermissionSettingsListener implements DialogInterface.OnClickListener {
    final ApplyPermission owner;

    PermissionSettingsListener(ApplyPermission owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.openAppSettings();
        this.owner.finish();
    }
}
