/*
 * Clears the owning manager's showing flag whenever a dialog shown through DialogBuilder is
 * dismissed.
 */
package com.quanonix.ui;

import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DismissListener implements DialogInterface.OnDismissListener {
	final DialogBuilder builder;

	DismissListener(final DialogBuilder dlgBuilder) {
		builder = dlgBuilder;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		Logger.info(builder.manager.tag, "OnDismissListener:isShow = false");
		builder.manager.showing = false;

	}
}
