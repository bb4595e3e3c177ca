package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

class AclReceiver extends BroadcastReceiver {
	final PhoneTaskModule module;

	AclReceiver(PhoneTaskModule module) {
		this.module = module;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Logger.info(module.moduleName, "coming action: " + action);
		// Only logs the disconnect. The device extra must be present, because getAddress is called
		// without a null check.
		if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Logger.info(module.moduleName, "target disconnected: "
					+ device.getAddress());
		}

	}

}
