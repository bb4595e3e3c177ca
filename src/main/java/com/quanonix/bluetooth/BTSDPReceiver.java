package com.quanonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Takes the SDP result (ACTION_UUID) of one device: its service UUIDs as upper-case strings.
 * done is set only after uuids is filled, so a poller never reads a partial list.
 */
class BTSDPReceiver extends BroadcastReceiver {
	private final BluetoothDevice device;
	volatile boolean done = false;
	ArrayList uuids = new ArrayList();

	BTSDPReceiver(BluetoothDevice device) {
		this.device = device;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothDevice.ACTION_UUID.equals(intent.getAction()) && device.equals(found)) {
			Parcelable[] list = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
			if (list != null) {
				for (Parcelable uuid : list) {
					uuids.add(uuid.toString().toUpperCase());
				}
			}
			done = true;
		}
	}
}
