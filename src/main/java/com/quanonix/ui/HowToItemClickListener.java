/*
 * Records a tap in the paired-device list by passing the tapped position to the adapter's
 * setSelectedIndex. The row id is not used.
 */
package com.quanonix.ui;

import android.view.View;
import android.widget.AdapterView;

class HowToItemClickListener implements AdapterView.OnItemClickListener {

	final ViewHowToEnableBT bluetoothView;

	HowToItemClickListener(ViewHowToEnableBT bluetoothView) {
		this.bluetoothView = bluetoothView;
	}

	@Override
	public void onItemClick(AdapterView adapter, View v, int pos, long id) {
		bluetoothView.pairedDeviceAdapter.setSelectedIndex(pos);
	}

}
