/*
 * Handles activityState messages for the phone screen before scanning is set up. On message 108 it
 * installs a ScanMessageListener in its place. Other cases show the Bluetooth or airplane alert,
 * or restart the scan once the OS settings screen has closed.
 */
package com.quanonix.ui;

import android.os.Message;

import com.quanonix.log.Logger;

class ExistingScanMessageListener implements MessageListener
{
	final ViewSelectYourPhone owner;

	ExistingScanMessageListener(ViewSelectYourPhone owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(Message message) {
		switch (message.what) {
		case 101:
			Logger.warn(owner.tag, "fail open bt");
			
			owner.setScanning(false);
			owner.showMsgboxAlert();
			break;
		// Message 104 is only logged here; unlike in ScanMessageListener, it changes no UI.
		case 104:
			Logger.debug(owner.tag, "existing discoverying finished");

			break;
		case 108:
			// scan preconditions ready: switch to the scan message processor
			Logger.info(
					owner.tag,
					"everything ready/existing discovery finished -> chanage new message processor");
			owner.setScanning(false);
			owner.activityState.setListener(new ScanMessageListener(owner));
			break;
		case 158:
		{
			Logger.info(owner.tag, "wireless setting closed, try to scan again");
			owner.setWaitingForOsSetting(false);
			owner.setNextButtonEnabled(false);
			owner.setSelectedIndex(-1);
			owner.startScan();
		}
		break;
		case 109:
			Logger.warn(owner.tag, "fail alert_Airplane_bt bt");
			// Only the first 109 records btAirplaneStatus as true; later ones keep whatever value
			// is already stored.
			if (!owner.hasParam("btAirplaneStatus"))
			{
				Logger.info(owner.tag, "Airplane init status: true");
				owner.putParam("btAirplaneStatus", true);
			}
			owner.setScanning(false);
			owner.showAirplaneAlert();
			break;

		default:
			break;
		}
	}
}
