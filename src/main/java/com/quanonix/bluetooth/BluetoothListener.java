package com.quanonix.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receiver for Bluetooth discovery events: found devices, name updates, and scan start and end.
 */
public interface BluetoothListener {

    /**
     * If a Bluetooth device is found while a scan is active this is called.
     *
     * @param device The Bluetooth device that was found.
     */
    void deviceFound(BluetoothDevice device);


    /**
     * When a devices remote name is updated, this is called.
     *
     * @param device The device that got its remote name update.
     */
    void RemoteNameUpdated(BluetoothDevice device);



    /**
     * Called when the scan has started.
     */
    void scanStarted();

    /**
     * Called when the scan has finished
     */
    void scanCompleted();


}
