package com.quanonix.service;

class BluetoothDisableThread extends Thread {
	final BluetoothScanModule module;

	BluetoothDisableThread(BluetoothScanModule module) {
		this.module = module;
	}

	@Override
	public void run() {
		// Uses the same interned lock as BluetoothScanThread, so turning off never overlaps the
		// start of a scan.
		synchronized (module.logTag) {
			module.sendEmptyMessage(106);
			module.turnOffBluetooth();
			module.sendEmptyMessage(107);
		}
	}
}
