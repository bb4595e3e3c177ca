/*
 * Broadcast receiver for ViewReadWriteData that confirms a Bluetooth pairing request
 * automatically. It does so only when the device address matches the owner's phone btDevice and
 * the pairing variant is 2. Requests from other addresses are logged, and other actions are
 * ignored.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

class PairingConfirmReceiver extends BroadcastReceiver {
    final ViewReadWriteData owner;

    PairingConfirmReceiver(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(this.owner.tag, String.format("PairingRequestReceiver, onReceive:%s", action));
        // A null phone is only logged, since the address check below needs it.
        if (this.owner.phone == null) {
            Logger.error(this.owner.tag, String.format("PairingRequestReceiver, m_phone is null."));
        } else if (action.equalsIgnoreCase("android.bluetooth.device.action.PAIRING_REQUEST")) {
            // The device extra is expected to be present, and the address comparison is exact,
            // including letter case.
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            String strAddress = device.getAddress();
            if (this.owner.phone.btDevice.address.equals(strAddress)) {
                // A missing variant extra yields Integer.MIN_VALUE, which never matches.
                int paringVariant = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", Integer.MIN_VALUE);
                // 2: passkey confirmation variant
                if (2 == paringVariant) {
                    device.setPairingConfirmation(true);
                }
            } else {
                Logger.debug(this.owner.tag, String.format("PairingRequestReceiver, bt address receivered is different with us."));
            }
        }
    }
}
