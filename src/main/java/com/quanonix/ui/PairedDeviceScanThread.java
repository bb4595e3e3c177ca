/*
 * On a worker thread, collects the paired Bluetooth devices that report the phone major class. It
 * hands them to the owner as two lists with matching indexes: the devices and their names. It then
 * sends message 264 to the owner's uiHandler so the UI thread can show them. When Bluetooth is
 * off, both lists stay empty but are still handed over and the message is still sent.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.quanonix.log.Logger;

import java.util.ArrayList;
import java.util.Set;

/**
 * A thread for scanning paired device.
 *
 */
class PairedDeviceScanThread extends Thread {
    final ViewHowToEnableBT owner;

    PairedDeviceScanThread(ViewHowToEnableBT owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.debug(owner.tag,
                String.format("threadCheckPairedBTDevice, in."));
        // Paired device list as BluetoothDevice.
        ArrayList deviceList = new ArrayList();
        // Paired device list as Device name.
        ArrayList deviceNames = new ArrayList();

        Logger.error("threadCheckPairedBTDevice run",
                "Context");
        if (owner.bluetoothHelper.isEnabled()) {
            // Get paired device set.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter
                    .getDefaultAdapter().getBondedDevices();

            // Scan paired devices, get phones.
            for (BluetoothDevice device : pairedDevices) {
                // Each device is checked in its own try block, so an exception on one device skips
                // only that device.
                try {
                    BluetoothClass bc = device.getBluetoothClass();
                    if (bc != null) {
                        int majorDeviceClass = bc.getMajorDeviceClass();

                        // 512 is the major class that the log below reports as PHONE; devices of
                        // any other class are skipped.
                        if (majorDeviceClass == 512) {
                            Logger.debug(owner.tag,
                                    "this device is PHONE.");
                            String deviceName = device.getName();
                            // A device is added only when its name is non-null, which keeps the
                            // two lists the same length; for example, three phones, one of them
                            // unnamed, give two entries in each list.
                            if (deviceName != null) {
                                deviceList.add(device);
                                deviceNames.add(deviceName);
                            } else {
                                Logger.warn(owner.tag, "device name is null");
                            }
                        } else {
                            Logger.debug(owner.tag,
                                    "this device is not PHONE.");
                        }
                    } else {
                        Logger.info(owner.tag,
                                "BluetoothClass NULL");
                    }

                } catch (Exception e) {
                    Logger.info(owner.tag,
                            "BluetoothClass Exception");
                    e.printStackTrace();
                }
            }

        }

        // Set paired device list and send msg to UI thread.
        owner.deviceList = deviceList;
        // New lists replace the owner's fields rather than filling the old ones, and the message
        // goes out only after both are set.
        owner.pairedDevices = deviceNames;
        owner.uiHandler.sendMessage(owner.uiHandler
                .obtainMessage(264));
        Logger.debug(owner.tag,
                String.format("threadCheckPairedBTDevice, out."));
    }
}
