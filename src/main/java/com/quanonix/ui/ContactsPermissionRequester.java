/*
 * Whichever dialog button is clicked, asks for the WRITE_CONTACTS permission with request code 2;
 * the answer comes back to the activity's onRequestPermissionsResult.
 */
package com.quanonix.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

final class ContactsPermissionRequester implements DialogInterface.OnClickListener {
    final Activity activity;

    ContactsPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(new String[]{
                Manifest.permission.WRITE_CONTACTS
        }, 2);
    }
}
