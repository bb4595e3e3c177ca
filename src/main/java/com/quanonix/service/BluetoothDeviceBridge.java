/*
 * Wraps a BluetoothDevice and runs its bonding methods reflectively by name through
 * HiddenApiRunner. Each method seeds a ResultHolder with false, so the caller gets false if the
 * named method is not found or its call throws.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceBridge extends HiddenApiRunner {
    public BluetoothDeviceBridge(BluetoothDevice dev) {
        super(dev);
    }

    public boolean setRemoteOutOfBandData() {
        ResultHolder result = new ResultHolder(false);
        invokeHiddenApi("setRemoteOutOfBandData", result);
        // The cast expects the reflected method to return a boolean; when the call succeeds, its
        // boxed result replaces the false seed.
        return (Boolean) result.value;
    }

    public boolean setPairingConfirmation(boolean confirm) {
        ResultHolder result = new ResultHolder(false);
        // confirm is passed as the only argument, so only a one-parameter method with this name
        // can match.
        invokeHiddenApi("setPairingConfirmation", result, confirm);
        return (Boolean) result.value;
    }

    public boolean cancelBondProcess() {
        ResultHolder result = new ResultHolder(false);
        invokeHiddenApi("cancelBondProcess", result);
        return (Boolean) result.value;
    }

    public boolean removeBond() {
        ResultHolder result = new ResultHolder(false);
        invokeHiddenApi("removeBond", result);
        return (Boolean) result.value;
    }

    public boolean createBond() {
        ResultHolder result = new ResultHolder(false);
        invokeHiddenApi("createBond", result);
        return (Boolean) result.value;
    }
}
