/*
 * Button listener for the phone screen whose onPreClick hook stops any Bluetooth discovery and
 * asks the dialog manager to remove a dialog, passing null.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.app.Dialog;

import com.quanonix.log.Logger;

class BtButtonClickListener extends ButtonClickListener
{
	final ViewSelectYourPhone owner;

	public BtButtonClickListener(ViewSelectYourPhone owner, Activity activity, String tag) {
		super(activity, tag);
		this.owner = owner;
	}

	@Override
	void onPreClick() {
		Logger.debug(owner.tag, "--------------BTBTN--------------");
		owner.stopDiscovery();
		owner.dialogManager.removeDialog((Dialog) null);
	}
}
