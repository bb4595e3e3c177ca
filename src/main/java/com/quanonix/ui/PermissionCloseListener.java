/*
 * Dialog button on the permission screen that sends the user-confirmed broadcast through
 * broadcastUserConfirmed, then calls finish on ApplyPermission, in that order.
 */
package com.quanonix.ui;

import android.content.DialogInterface;

class PermissionCloseListener implements DialogInterface.OnClickListener {

	final ApplyPermission permissionView;

	PermissionCloseListener(ApplyPermission permissionView) {
		this.permissionView = permissionView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		permissionView.broadcastUserConfirmed();
		permissionView.finish();
	}

}
