/*
 * Turns Bluetooth on from a worker thread, then reports to the owner's uiHandler: message 262
 * always, followed by 263 when turning on failed.
 */
package com.quanonix.ui;

import com.quanonix.log.Logger;

/**
 * The thread class that will send message to UI thread handler after Bluetooth adapter is enabled.
 *
 */
class BluetoothEnableThread extends Thread {
    final ViewHowToEnableBT owner;

    BluetoothEnableThread(ViewHowToEnableBT owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean flg = true;
        Logger.error("threadOpenBT run", "Context");
        if (!owner.bluetoothHelper.isEnabled()) {
            // btInitStatus is written only if absent, so the state seen on the first run is kept
            // across later runs (false here, true in the branch below).
            if (!owner.hasParam("btInitStatus")) {
                owner.putParam("btInitStatus", false);
            }
            if (!owner.bluetoothHelper.turnOnBluetooth()) {
                flg = false;
                Logger.error(owner.tag, "enable bt failed.");
            }
        } else if (!owner.hasParam("btInitStatus")) {
            owner.putParam("btInitStatus", true);
        }
        // Called on every path, whether or not turning on succeeded.
        owner.bluetoothHelper.finishEnabling();
        owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(262));
        if (!flg) {
            owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(263));
        }
    }
}
