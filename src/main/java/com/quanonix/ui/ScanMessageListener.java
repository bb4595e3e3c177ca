/*
 * Handles activityState messages for the phone screen once scanning is set up, driving the
 * scanning state and buttons and growing the found-device list as devices arrive. btDeviceList and
 * devicesAround stay index-aligned: a new device is added to both, and a rename updates the same
 * index in both.
 */
package com.quanonix.ui;

import android.os.Message;

import com.quanonix.log.Logger;
import com.quanonix.service.DMIBTDevice;

class ScanMessageListener implements MessageListener
{
	final ViewSelectYourPhone owner;

	ScanMessageListener(ViewSelectYourPhone owner) {
		this.owner = owner;
	}


	@Override
	public void onMessage(Message message) {
		Logger.info(owner.tag, "coming msg: " + message.what);
		switch (message.what) {
		case 101:
			Logger.warn(owner.tag, "fail open bt");
			owner.setScanning(false);
			owner.showMsgboxAlert();
			break;
		case 102:
			Logger.info(owner.tag, "scan started");
			owner.setScanning(true);
			owner.showStopScanMode();
			break;
		case 103:
		{
			DMIBTDevice device = (DMIBTDevice) message.obj;
			// contains relies on DMIBTDevice equality, so a device reported twice is added only
			// once; the first new device also enables the secondary button.
			if (!owner.btDeviceList.contains(device)) {
				owner.btDeviceList.add(device);
				owner.devicesAround.add(device.name);
				owner.deviceAdapter.notifyDataSetChanged();
				owner.secondaryButton.setEnabled(true);
			}
		}
		break;
		case 104:
			Logger.info(owner.tag, "scan completed");
			owner.setScanning(false);
			owner.showRescanMode();
			break;
		case 105:
		{
			Logger.info(owner.tag, "name changed");
			DMIBTDevice device = (DMIBTDevice) message.obj;
			// A rename for a device that is not in the list is ignored; otherwise the stored
			// object gets the new name, and devicesAround gets the same string at that index.
			int index = owner.btDeviceList.indexOf(device);
			if (index != -1) {
				((DMIBTDevice) owner.btDeviceList.get(index)).name = device.name;
				owner.devicesAround.set(index, device.name);
				owner.deviceAdapter.notifyDataSetChanged();
			}
		}
		break;
		case 108:
			Logger.info(
					owner.tag,
					"everything ready/existing discovery finished -> chanage new message processor");
			owner.setScanning(false);
			// Replaces this listener with a fresh one of the same kind, so scan messages keep
			// being handled here.
			owner.activityState.setListener(new ScanMessageListener(owner));
			break;
		case 158:{
			Logger.info(owner.tag, "wireless setting closed, try to scan again");
			owner.setWaitingForOsSetting(false);
			owner.setNextButtonEnabled(false);
			owner.setSelectedIndex(-1);
			owner.startScan();
		}
		break;
		case 109:
			Logger.warn(owner.tag, "fail alert_Airplane_bt bt");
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
