/*
 * Handles OK on the paired-device chooser. When a row is selected, it removes the chooser from
 * dialogManager, shows the connecting dialog and connects to the chosen device.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.quanonix.log.Logger;

class DeviceSelectOkListener implements DialogInterface.OnClickListener {
    final ViewHowToEnableBT owner;

    DeviceSelectOkListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug(owner.tag, "[OK] clicked");
        // Set before the index check, so it becomes true even when nothing is selected.
        owner.chooseDialogDismissed = true;
        // Get the selected index.
        int index = owner.pairedDeviceAdapter.getSelectedIndex();
        // With no selection, the chooser stays registered and no connection starts.
        if (index < 0) {
            Logger.error(owner.tag, String
                    .format("selected index < 0."));
            return;
        }

        owner.dialogManager
                .removeDialog((Dialog) dialog);

        owner.showConnectingDialog();

        // Relies on deviceList having the same order as the adapter's rows.
        BluetoothDevice device = (BluetoothDevice) owner.deviceList.get(index);
        owner.connectDevice(device);

    }
}
