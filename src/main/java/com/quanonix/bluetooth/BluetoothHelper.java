package com.quanonix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The local Bluetooth adapter as the start screen and its threads use it: one instance per app
 * until release.
 */
public class BluetoothHelper {
    private static BluetoothHelper instance = null;
    private final BluetoothAdapter adapter;

    private BluetoothHelper(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static synchronized BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothHelper(context);
        }
        return instance;
    }

    public synchronized void release() {
        instance = null;
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    /** Whether a phone (major class PHONE) is among the paired devices. */
    public boolean hasPairedDevice() {
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass bc = device.getBluetoothClass();
            if (bc != null && bc.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE) {
                return true;
            }
        }
        return false;
    }

    /** Asks the adapter to turn on; false when it refuses (airplane mode). */
    public boolean turnOnBluetooth() {
        return adapter.isEnabled() || adapter.enable();
    }

    /** Waits up to 10 s for the adapter to reach STATE_ON. */
    public void finishEnabling() {
        for (int i = 0; i < 20 && adapter.getState() != BluetoothAdapter.STATE_ON; i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean disable() {
        return adapter.disable();
    }
}
