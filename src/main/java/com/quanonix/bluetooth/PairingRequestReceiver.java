package com.quanonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the pairing that connecting to the chosen phone starts: the phone that asked to pair is
 * remembered, and once it is bonded BT_CONNECTED is broadcast with it (EXTRA_DEVICE), to this
 * app only.
 */
public class PairingRequestReceiver extends BroadcastReceiver {
    public static final String BT_CONNECTED = "com.quanonix.action.BT_CONNECTED";
    private BluetoothDevice pairing = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            pairing = device;
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction()) && device != null
                && device.equals(pairing)
                && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
            pairing = null;
            context.sendBroadcast(new Intent(BT_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device),
                    "fd.transferdata.broadcast");
        }
    }
}
