package com.quanonix.ui;

import android.bluetooth.BluetoothDevice;

/**
 * Hands the device over to the activity when run.
 *
 */
class DeviceConnectRunnable implements Runnable {
    final ViewHowToEnableBT owner;
    final BluetoothDevice device;

    DeviceConnectRunnable(ViewHowToEnableBT owner, BluetoothDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        // The device was fixed at construction and is handed over unchanged.
        owner.handleConnectedDevice(device);
    }
}
