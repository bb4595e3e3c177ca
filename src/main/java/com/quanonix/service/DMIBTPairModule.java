/*
 * Drives Bluetooth pairing with one chosen device and reports the results as numbered messages
 * through SendMsg. dmi_bt_pair_target must be called first, because it sets the device and creates
 * the BTHideAPIRunner that the pair, unpair and cancel calls use. init_module registers the inner
 * receiver and finalize_module unregisters it. The receiver answers pairing requests with a PIN,
 * counts failed bonds against a limit, and posts success or failure codes. Until a target is set,
 * it returns right after logging each action.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DMIBTPairModule extends DMIFunctionModule {
    /**
     * Message codes for SendMsg: 200 for a single failure, 201 once the failure limit is reached,
     * 202 for a bonded device, and 203 for a supplied PIN, with the key as payload.
     */
    public final static int DMI_BT_PAIR_FAIL_ACTION          = 200;
    public final static int DMI_BT_PAIR_FAIL_TIMEOUT_ACTION  = 201;
    public final static int DMI_BT_PAIR_OK_ACTION            = 202;
    public final static int DMI_BT_PAIR_PIN_ACTION           = 203;


    /**
     * PIN that is offered until a passkey-confirmation request overwrites m_confirmKey.
     */
    public static String DEFAULT_PAIRKEY                     = "1234"; // default pair key
    /**
     * With a limit of 3, the first two failed bonds post code 200, and the third and later ones
     * post 201.
     */
    static int PAIR_FAIL_TIMEOUT_LIMIT                       = 3;

    String TAG = "DMI Serivce - Pair";
    BluetoothAdapter m_localBT = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice m_targetDevice = null;
    BTHideAPIRunner m_apiRunner = null;
    BluetoothBroadcastReceiver m_pairRec = new BluetoothBroadcastReceiver();
    /**
     * Shared by every pairing request. Once a confirmation passkey is stored, later requests reuse
     * it.
     */
    String m_confirmKey = DEFAULT_PAIRKEY;
    int m_failedCount = 0;
    public DMIBTPairModule(){
    }

    @Override
    public void init_module(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothBroadcastReceiver.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothBroadcastReceiver.ACTION_PAIRING_CANCEL);
        filter.addAction(BluetoothBroadcastReceiver.EXTRA_PAIRING_VARIANT);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The same m_pairRec instance must later be passed to unregisterReceiver in
        // finalize_module.
        registerReceiver(m_pairRec, filter);
    }

    @Override
    public void finalize_module(){
        unregisterReceiver(m_pairRec);
    }

    /**********************************************************************************
     * Pair stuffs.
     * dmi_bt_cancel_pair: return value mean cancel successfully call or not.
     * dmi_bt_pair():      return value mean create successfully call or not.
     * dmi_bt_unpair():    return value mean unpair successfully call or not.
     *
     *********************************************************************************/
    public static final int BOND_SUCCESS = 0;
    /**
     * Precondition for every other pair method and for the receiver, since they dereference
     * m_targetDevice or m_apiRunner.
     */
    public void dmi_bt_pair_target(DMIBTDevice d){
        m_targetDevice = d.device;
        m_apiRunner = new BTHideAPIRunner(m_targetDevice);
    }

    public boolean dmi_bt_is_paired(){
        return (m_targetDevice.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    public boolean dmi_bt_cancel_pair(){
        return m_apiRunner.dmi_api_cancelBondProcess();
    }

    public boolean dmi_bt_unpair(){
        return m_apiRunner.dmi_api_removeBond();
    }

    /**
     * If a bond is already in progress, it is cancelled first, with UI handling paused for a 2000
     * ms wait. The return value only tells whether createBond was invoked and accepted. The final
     * outcome arrives later as a bond-state broadcast.
     */
    public boolean dmi_bt_pair(){
        if(m_targetDevice.getBondState() == BluetoothDevice.BOND_BONDING){
            m_uiHandler.pauseHandle();
            Log.d(TAG, "cancel pair first");
            dmi_bt_cancel_pair();
            sleep_for_while(2000);
            m_uiHandler.continueHandle();
        }
        return m_apiRunner.dmi_api_createBond();
    }

    /**
     * this class is to handle all the broadcast for bluetooth
     */
    private class BluetoothBroadcastReceiver extends BroadcastReceiver{
        public static final String ACTION_PAIRING_REQUEST  = "android.bluetooth.device.action.PAIRING_REQUEST";
        public static final String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
        public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
        public static final String EXTRA_PASSKEY = "android.bluetooth.device.extra.PASSKEY";
        final int PAIRING_VARIANT_PASSKEY_CONFIRMATION = 2;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "coming action: " + action);
            if(m_apiRunner==null){
                return;
            }
            if (action.equals(ACTION_PAIRING_REQUEST)) {
                // Only the passkey-confirmation variant replaces the key, zero-padded to six
                // digits: passkey 4521 becomes "004521". Other variants send the current
                // m_confirmKey.
                if(intent.getIntExtra(EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE) == PAIRING_VARIANT_PASSKEY_CONFIRMATION){
                    int passkey=intent.getIntExtra(EXTRA_PASSKEY,Integer.MIN_VALUE);
                    if (passkey != Integer.MIN_VALUE) {
                        m_confirmKey = String.format("%06d", passkey);
                        Log.i(TAG, "get confirm key: " + m_confirmKey);
                    }
                }
                // Fallback bytes in case the UTF8 encoding is unsupported.
                byte[] pinBytes = "1234".getBytes();
                try {
                    pinBytes = m_confirmKey.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The UI is told which key is used before the PIN is handed to the device.
                SendMsg(DMI_BT_PAIR_PIN_ACTION, m_confirmKey);
                m_apiRunner.dmi_api_setPin(pinBytes);
            } else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
                BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A broadcast with no device extra is not filtered out and is handled as if it
                // concerned the target.
                if(bondDevice != null && !bondDevice.equals(m_targetDevice)){
                    return;
                }
                int prebondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                Log.d(TAG, "onBoundStateChange" + prebondState + " - > " + bondState);
                if(bondState == BluetoothDevice.BOND_NONE){
                    int failreason = intent.getIntExtra("android.bluetooth.device.extra.REASON", Integer.MIN_VALUE);
                    Log.d(TAG, "pair fail:" + failreason);
                    // Only a reason of 0 avoids counting. A missing reason extra yields
                    // Integer.MIN_VALUE and counts as a failure.
                    if (failreason != BOND_SUCCESS){
                        m_failedCount++;
                        if(m_failedCount>=PAIR_FAIL_TIMEOUT_LIMIT){
                            SendMsg(DMI_BT_PAIR_FAIL_TIMEOUT_ACTION);
                        }else{
                            SendMsg(DMI_BT_PAIR_FAIL_ACTION);
                        }
                    }
                }else if(bondState == BluetoothDevice.BOND_BONDED){
                    Log.d(TAG, "pair successful");

                    // Waits 5000 ms through sleep_for_while before posting the success code.
                    sleep_for_while(5000);
                    SendMsg(DMI_BT_PAIR_OK_ACTION);
                }
            } else if(action.equals(ACTION_PAIRING_CANCEL)){
                Log.d(TAG, "pairing cancel");
            } else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
            }
        }
    }
}
