/*
 * Listens to Bluetooth adapter state broadcasts for the phone-selection screen. Once the adapter
 * reports STATE_OFF, it wipes the found-device lists and the current selection so that nothing
 * stale can be picked.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

class BluetoothStateReceiver extends BroadcastReceiver {
	final ViewSelectYourPhone owner;
	
	 BluetoothStateReceiver(ViewSelectYourPhone owner) {
		 this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String strAction = intent.getAction();
		Logger.debug(owner.tag, "receive action: " + strAction);
		if (strAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
					BluetoothAdapter.ERROR);
			Logger.info(owner.tag, strAction + " : current state = "
					+ state);
			if (BluetoothAdapter.STATE_OFF == state) {
				owner.setNextButtonEnabled(false);
				owner.setSelectedIndex(-1);
				// btDeviceList and devicesAround share indexes with each other, so both are
				// cleared before the adapter is told to redraw, and then the primary button is
				// disabled.
				owner.btDeviceList.clear();
				owner.devicesAround.clear();
				owner.deviceAdapter.notifyDataSetChanged();
				owner.listView.clearChoices();
				owner.deviceAdapter.setSelectedIndex(-1);
				owner.primaryButton.setClickable(false);
				owner.primaryButton.setEnabled(false);
			}
		}
	}

}
