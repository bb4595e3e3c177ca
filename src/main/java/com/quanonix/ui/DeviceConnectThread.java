/*
 * Tests the connection to one Bluetooth device off the UI thread. On success it calls
 * handleConnectedDevice directly on this worker thread; on failure it sends message 263 to the
 * owner's uiHandler.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothDevice;

import com.quanonix.log.Logger;

/**
 * A thread that tests the connection to a device.
 *
 */
class DeviceConnectThread extends Thread {
    final ViewHowToEnableBT owner;
    final BluetoothDevice device;

    DeviceConnectThread(ViewHowToEnableBT owner, BluetoothDevice device) {
        super();
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        // Test connection to the device.
        if (owner.testConnect(this.device)) {
            Logger.debug(owner.tag,
                    String.format("threadConnecting, device is opened."));
            owner.handleConnectedDevice(this.device);
        } else {
            Logger.error(owner.tag,
                    String.format("threadConnecting, device cannot connect."));
            owner.uiHandler
                    .sendMessage(owner.uiHandler
                            .obtainMessage(263));
        }
        // Reset to false after either outcome, which undoes any cancel set during the attempt.
        owner.connectCanceled = false;
    }
}
