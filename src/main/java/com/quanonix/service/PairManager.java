/*
 * Drives Bluetooth pairing with one bound device. bindDevice must run first, since startPairing,
 * isBonded, isAccepted and isConfirmed use device and pairingHelper directly. onStart registers
 * PairReceiver for pairing and bond broadcasts and restores failCount from preferences; onStop
 * unregisters it. PairReceiver answers those broadcasts by updating pinKey, reporting through
 * message 203 and scheduling retries through pairHandler, which calls startPairing again.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;

public class PairManager extends FunctionModule
{

    /**
     * Only the initial value of pinKey; PairReceiver writes its own keys into pinKey for each
     * pairing request.
     */
    public static String defaultPin = "1234";
    /**
     * PairReceiver uses this both as the attempt period for attemptCount and as the limit for
     * failCount.
     */
    static int maxRetries = 3;
    String logTag;
    BluetoothAdapter adapter;
    BluetoothDevice device;
    BluetoothDeviceBridge pairingHelper;
    PairReceiver pairReceiver;
    String pinKey;
    int failCount;
    private boolean pairing;
    int attemptCount;
    int pairMessageWhat;
    Handler pairHandler;

    public PairManager()
    {
        logTag = "DMI Service - Pair";
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = null;
        pairingHelper = null;
        pairReceiver = new PairReceiver(this);
        pinKey = defaultPin;
        failCount = 0;
        pairing = false;
        attemptCount = 1;
        pairMessageWhat = 1;
        pairHandler = new PairHandler(this);
    }

    final void saveRuntime()
    {
        // Writes the same preferences file and key as QueryManager.saveRuntime, so the two classes
        // overwrite each other's stored count.
        SharedPreferences sharedpreferences = service.getSharedPreferences("PAIR_Timeount", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("runtime", failCount);
        editor.commit();
    }

    private int loadRuntime()
    {
        return service.getSharedPreferences("PAIR_Timeount", Context.MODE_PRIVATE).getInt("runtime", 0);
    }

    /**
     * Replaces any earlier device, and the new BluetoothDeviceBridge wraps it for all later bond
     * calls.
     */
    public void bindDevice(DMIBTDevice dmibtdevice)
    {
        device = dmibtdevice.device;
        pairingHelper = new BluetoothDeviceBridge(device);
    }

    public boolean isPairing()
    {
        return pairing;
    }

    @Override
    public void onStart()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intentfilter.addAction("android.bluetooth.device.action.PAIRING_CANCEL");
        intentfilter.addAction("android.bluetooth.device.extra.PAIRING_VARIANT");
        intentfilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentfilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        registerReceiver(pairReceiver, intentfilter);
        failCount = loadRuntime();
    }

    @Override
    public void onStop()
    {
        unregisterReceiver(pairReceiver);
    }

    // 12 = BluetoothDevice.BOND_BONDED
    public boolean isBonded()
    {
        return device.getBondState() == 12;
    }

    public boolean isAccepted()
    {
        // Cancels the running bond attempt through the bridge; startPairing calls this before
        // creating a new bond.
        return pairingHelper.cancelBondProcess();
    }

    public boolean isConfirmed()
    {
        // Removes the existing bond through the bridge and returns the bridge's result.
        return pairingHelper.removeBond();
    }

    public boolean startPairing()
    {
        // Nothing in this class sets pairing back to false, so isPairing stays true after the
        // first call.
        pairing = true;
        // 11 = BluetoothDevice.BOND_BONDING: cancel the running attempt before starting a new one
        if (device.getBondState() == 11)
        {
            // handler is paused for the cancel and the 2000 ms sleep, then resumed before
            // createBond runs.
            handler.pause();
            com.quanonix.log.Logger.info(logTag, "cancel pair first");
            isAccepted();
            sleep(2000);
            handler.resume();
        }
        // This createBond result is what the method returns, after the 1500 ms sleep and the SSP
        // check below.
        boolean bondStarted = pairingHelper.createBond();
        sleep(1500);
        if (adapter != null && device != null)
        {
            Boolean sspEnabled = (new BtSspChecker(adapter)).getSspEnabled(device.getAddress());
            com.quanonix.log.Logger.debug(logTag, (new StringBuilder("SSP enabled?? ")).append(sspEnabled).toString());
            // Only an explicit false from the checker sends the current pinKey as message 203;
            // true or a null result sends nothing here.
            if (sspEnabled != null && !sspEnabled.booleanValue())
            {
                com.quanonix.log.Logger.debug(logTag, "bSSPSupport is true");
                DMIMsgParam dmimsgparam = new DMIMsgParam();
                dmimsgparam.text = pinKey;
                sendMessage(203, dmimsgparam);
            }
        }
        return bondStarted;
    }

}
