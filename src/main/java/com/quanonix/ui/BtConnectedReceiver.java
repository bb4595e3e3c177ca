/*
 * Reacts to the app's BT_CONNECTED broadcast. It logs the connection and, only when the owning
 * ViewHowToEnableBT has hasPermission set, takes the BluetoothDevice from the intent extras and
 * passes it to connectDevice.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.bluetooth.PairingRequestReceiver;
import com.quanonix.log.Logger;

class BtConnectedReceiver extends BroadcastReceiver {

	final ViewHowToEnableBT bluetoothView;

	BtConnectedReceiver(ViewHowToEnableBT bluetoothView) {
		this.bluetoothView = bluetoothView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(PairingRequestReceiver.BT_CONNECTED)) {
			// remote device connected
			Logger.info(bluetoothView.tag, "remote device connected.");
			
			// Without permission the event is only logged and no connection is attempted.
			if (bluetoothView.hasPermission){
				BluetoothDevice dev = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// connect device
				bluetoothView.connectDevice(dev);
			}
		}
	}

}
