/*
 * Dispatches messages on its thread to ViewHowToEnableBT: 262 refreshes the UI, 263 shows the
 * unable-to-connect dialog, 264 refreshes the paired-phone dialog and 311 calls Dlg_fetchUUIDFail;
 * other codes are dropped.
 */
package com.quanonix.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The handler which handles Bluetooth enabled status.
 *
 */
class BluetoothEnableHandler extends Handler {
    final ViewHowToEnableBT owner;

    BluetoothEnableHandler(ViewHowToEnableBT owner) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 262:
                owner.refreshUi();
                break;
            case 263:
                owner.showUnableToConnectDialog();
                break;
            case 264:
                owner.refreshPairedPhoneDialog();
                break;
            case 311:
                owner.Dlg_fetchUUIDFail();
                break;
            default:
                break;
        }
    }
}
