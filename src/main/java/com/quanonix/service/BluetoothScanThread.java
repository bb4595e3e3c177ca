package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.quanonix.log.Logger;

class BluetoothScanThread extends Thread {
	final BluetoothScanModule module;

	BluetoothScanThread(BluetoothScanModule module) {
		this.module = module;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Holds the shared scan/disable lock for the whole start sequence.
		synchronized (module.logTag) {
			Logger.debug(module.logTag,"BT status:" + String.valueOf(module.adapter.getState() == BluetoothAdapter.STATE_OFF));
			Logger.debug(module.logTag,"AIRPLANE_MODE_SHOWTIMES = " + module.airplaneShowTimes);
			// Below API 17, airplane mode always ends the scan attempt. From API 17 on, the
			// airplane message is shown only the first time, and only while the adapter is off.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				if(module.isAirplaneModeOn())
				{
					Logger.debug(module.logTag,"send msg:DMI_BT_AIRPLANE_ACTION ");
					module.sendEmptyMessage(109);
					module.scanning = false;
					return;
				}
			}
			// airplane mode: show the message only once
			if((module.isAirplaneModeOn()) && (module.adapter.getState() == BluetoothAdapter.STATE_OFF)
					&& (module.airplaneShowTimes == 0) ) {
					
				// Once the counter is above zero, later scans skip this branch and try to turn
				// Bluetooth on.
				module.airplaneShowTimes += 1;
				Logger.debug(module.logTag,"send msg:DMI_BT_AIRPLANE_ACTION ");
				module.sendEmptyMessage(109);
				module.scanning = false;
				return;
			}
			if (!module.turnOnBluetooth()) {
				module.sendEmptyMessage(101);
				module.scanning = false;
				return;
			}

			Logger.info(module.logTag,"BlueTooth on");
			
			if (module.adapter.isDiscovering()) {
				Logger.warn(module.logTag,"cancel existing disovering");

				// Cleared before cancelling, so only a FINISHED broadcast, or the adapter leaving
				// discovery, ends the 1 s polling, which has no limit.
				module.discoveryFinished = false;
				module.adapter.cancelDiscovery();

				// wait for existing activity to stop
				while (!module.discoveryFinished
						&& module.adapter.isDiscovering()) {
					Logger.info(module.logTag,
							"wait for existing discovering process stop");
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			module.sendEmptyMessage(108);

			if (!module.adapter.startDiscovery()) {
				Logger.debug(module.logTag,"retry start discovery ");
				// One retry only; if it fails too, the scan is reported as ended.
				if (!module.adapter.startDiscovery())
					module.sendEmptyMessage(104);
			}

		}
		module.scanning = false;
	}
}
