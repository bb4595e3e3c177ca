/*
 * Shows the dialog tagged "alert_Airplane_bt" on the owning ViewSelectYourPhone screen, after
 * setting its waiting-for-OS-setting flag. The OK, Cancel and cancel listeners each receive this
 * runnable and reach the screen through its owner field.
 */
package com.quanonix.ui;

import android.os.Build;

import com.quanonix.R;

import java.util.Objects;

class AirplaneAlertRunnable implements Runnable
{
	final ViewSelectYourPhone owner;

	AirplaneAlertRunnable(ViewSelectYourPhone owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.setWaitingForOsSetting(true);
		DialogBuilder dlg = new DialogBuilder(Objects.requireNonNull(owner.dialogManager), owner, "alert_Airplane_bt", owner.activityParam);
		dlg.setTitle(R.string.app_name)
				.setOnCancelListener(new AirplaneCancelListener(this));
		// API levels below 17 get the V3 message and 17 and up get the V4 message, the same split
		// AirplaneSettingClickListener makes.
		if(Build.VERSION.SDK_INT < 17)
			dlg.setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V3);
		else
			dlg.setMessage(R.string.UI_MSGBOX_CANNOT_TURNON_BT_V4);
		dlg.setPositiveButton(R.string.UI_MSGBOX_BTN_OK,
				new AirplaneSettingClickListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,
						new AirplaneCancelClickListener(this)).show();
	}
}
