/*
 * Sets the phone screen's waiting-for-OS-setting flag and shows the dialog tagged
 * alert_cannot_open_bt. Setting goes to BtSettingClickListener, Cancel goes to
 * BtCancelClickListener, and a cancel such as the back key goes to BtCancelListener.
 */
package com.quanonix.ui;

import com.quanonix.R;

import java.util.Objects;

class BtOpenFailRunnable implements Runnable
{
	final ViewSelectYourPhone owner;

	BtOpenFailRunnable(ViewSelectYourPhone owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.setWaitingForOsSetting(true);
		new DialogBuilder(Objects.requireNonNull(owner.dialogManager), owner, "alert_cannot_open_bt", owner.activityParam)
				.setTitle(R.string.app_name)
				.setOnCancelListener(new BtCancelListener(this))
				.setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V2)
				.setPositiveButton(R.string.UI_MSGBOX_BTN_SETTING,
						new BtSettingClickListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,
						new BtCancelClickListener(this)).show();
	}
}
