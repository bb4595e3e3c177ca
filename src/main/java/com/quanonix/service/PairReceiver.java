/*
 * Handles pairing, bond-state, cancel and disconnect broadcasts for PairManager, and acts only
 * once bindDevice has set pairingHelper. Pairing requests from the bound device set pinKey in a
 * format chosen by variant, confirm or set out-of-band data through the bridge, and send pinKey as
 * message 203. A bond change to bonded resets attempts and reports 202. A change to none drives
 * retries through attemptCount, failCount and pairHandler. Cancel and disconnect events are only
 * logged.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.io.UnsupportedEncodingException;

class PairReceiver extends BroadcastReceiver
{
    final PairManager owner;

    PairReceiver(PairManager pairmanager)
    {
        owner = pairmanager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("coming action: ")).append(intent.toString()).toString());
        try
        {
            // A null extras bundle throws here; the catch only logs it, so handling goes on.
            com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("coming action: ")).append(intent.getExtras().keySet().toString()).toString());
        } catch (Exception exception) {
            com.quanonix.log.Logger.error(owner.logTag,"coming action: The axtras is null");
        }
        // Before bindDevice, no broadcast is acted on beyond the two log lines above.
        if (owner.pairingHelper == null)
        {
            return;
        }
        if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST"))
        {
            BluetoothDevice requestDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Addresses are compared case-insensitively; requests for another device, or without a
            // device extra, are ignored.
            if (requestDevice == null || owner.device == null || !owner.device.getAddress().equalsIgnoreCase(requestDevice.getAddress()))
            {
                com.quanonix.log.Logger.warn(owner.logTag, "pairing request is not from the bound device, nothing done!");
                return;
            }
            // Integer.MIN_VALUE marks a missing extra. It falls into the default branch and, like
            // any unlisted variant, still ends with message 203 carrying the previous pinKey.
            int variant = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", Integer.MIN_VALUE);
            com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("mType is ")).append(String.valueOf(variant)).toString());
            DMIMsgParam dmimsgparam;
            switch(variant)
            {
            default:
                com.quanonix.log.Logger.error(owner.logTag, "Incorrect pairing type received, nothing done!");
                break;

            case 0:
            case 1:
                // Variants 0 and 1 reset pinKey to the fixed "1234", not to the current
                // defaultPin.
                owner.pinKey = "1234";
                break;

            case 2:
                int passkey = intent.getIntExtra("android.bluetooth.device.extra.PASSKEY", Integer.MIN_VALUE);
                com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("passkey is ")).append(String.valueOf(passkey)).toString());
                if (passkey != Integer.MIN_VALUE)
                {
                    // Pads to six digits, e.g. passkey 4521 becomes "004521". If both the passkey
                    // and the pairing key extras are missing, pinKey keeps its previous value.
                    owner.pinKey = String.format("%06d", new Object[] {
                        Integer.valueOf(passkey)
                    });
                    com.quanonix.log.Logger.debug(owner.logTag, (new StringBuilder("get confirm key: ")).append(owner.pinKey).toString());
                } else
                {
                    // fall back to the pairing key extra when no passkey is given
                    int pairingKey = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", Integer.MIN_VALUE);
                    com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("passkey is ")).append(String.valueOf(pairingKey)).toString());
                    if (pairingKey != Integer.MIN_VALUE)
                    {
                        owner.pinKey = String.format("%06d", new Object[] {
                            Integer.valueOf(pairingKey)
                        });
                        com.quanonix.log.Logger.debug(owner.logTag, (new StringBuilder("get confirm key: ")).append(owner.pinKey).toString());
                    }
                }
                break;

            // No key is read for 3 and 6. After the switch, 3 gets a confirmation and 6 gets
            // out-of-band data.
            case 3:
            case 6:
                break;

            case 4:
            case 5:
                int pairingKey = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", Integer.MIN_VALUE);
                com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("pairingKey is ")).append(String.valueOf(pairingKey)).toString());
                // A missing key returns before message 203, the only variant path that sends
                // nothing.
                if (pairingKey == Integer.MIN_VALUE)
                {
                    com.quanonix.log.Logger.error(owner.logTag, "Invalid Confirmation Passkey or PIN received, not showing any dialog");
                    return;
                }
                else
                {
                    // Variant 4 pads to six digits (42 gives "000042") and variant 5 to four
                    // digits (42 gives "0042"). Wider values print in full.
                    if (variant == 4)
                    {
                        owner.pinKey = String.format("%06d", new Object[] {
                            Integer.valueOf(pairingKey)
                        });
                    } else
                    {
                        owner.pinKey = String.format("%04d", new Object[] {
                            Integer.valueOf(pairingKey)
                        });
                    }
                    com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("m_confirmKey is ")).append(owner.pinKey).toString());
                }
                break;
            }

            "1234".getBytes();
            // Variants 2 and 3 accept through setPairingConfirmation(true) and 6 sets out-of-band
            // data. Every path that reaches the lines below, unknown variants included, sends the
            // current pinKey as message 203.
            if (variant == 1)
            {
                Integer.parseInt(owner.pinKey);
            } else
            if (variant != 2 && variant != 3)
            {
                if (variant == 6)
                {
                    owner.pairingHelper.setRemoteOutOfBandData();
                } else
                {
                    try
                    {
                        owner.pinKey.getBytes("UTF8");
                    }
                    catch (UnsupportedEncodingException unsupportedencodingexception)
                    {
                        unsupportedencodingexception.printStackTrace();
                    }
                }
            } else
            {
                owner.pairingHelper.setPairingConfirmation(true);
            }
            dmimsgparam = new DMIMsgParam();
            dmimsgparam.text = owner.pinKey;
            owner.sendMessage(203, dmimsgparam);
        } else
        if (action.equalsIgnoreCase("android.bluetooth.device.action.BOND_STATE_CHANGED"))
        {
            BluetoothDevice bondDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // The same bound-device address filter as for pairing requests.
            if (bondDevice == null || owner.device == null || !owner.device.getAddress().equalsIgnoreCase(bondDevice.getAddress()))
            {
                com.quanonix.log.Logger.warn(owner.logTag, "bond state change is not from the bound device, nothing done!");
                return;
            }
            // Both states default to Integer.MIN_VALUE when absent; an unlisted state takes the
            // default branch and nothing happens.
            int previousState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", Integer.MIN_VALUE);
            int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
            com.quanonix.log.Logger.warn(owner.logTag, (new StringBuilder("onBoundStateChange")).append(previousState).append(" - > ").append(state).toString());
            switch(state)
            {
            default:
                break;

            // BOND_BONDED
            case BluetoothDevice.BOND_BONDED:
                // Success resets attemptCount, drops pending 200 messages, and reports 202 after
                // sleep(5000). failCount is left as it is.
                owner.attemptCount = 1;
                com.quanonix.log.Logger.info(owner.logTag, "pair successful");
                owner.removeMessages(200);
                owner.sleep(5000);
                owner.sendEmptyMessage(202);
                break;

            // BOND_NONE
            case BluetoothDevice.BOND_NONE:
                int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", Integer.MIN_VALUE);
                com.quanonix.log.Logger.warn(owner.logTag, (new StringBuilder("pair fail:")).append(reason).toString());
                // Reason 0 is ignored entirely: there is no retry and no count.
                if (reason != 0)
                {
                    // With maxRetries 3, failures at attempts 1 and 2 schedule handler retries,
                    // which raise attemptCount. The failure at attempt 3 raises failCount and
                    // sends 200 after 500 ms. Because attemptCount returns to 1 only on bonded, a
                    // later failure while it is still 3 counts toward failCount at once. At 3 it
                    // sends 201 and restarts at 0.
                    if (owner.attemptCount % PairManager.maxRetries == 0)
                    {
                        owner.failCount = 1 + owner.failCount;
                        if (owner.failCount >= PairManager.maxRetries)
                        {
                            owner.sendEmptyMessage(201);
                            owner.failCount = 0;
                        } else
                        {
                            owner.sendMessageDelayed(200, 500);
                        }
                        // Persists failCount in both branches, so PairManager.onStart restores it
                        // after a restart.
                        owner.saveRuntime();
                    } else
                    {
                        // retry pairing after a short delay
                        Message retry = new Message();
                        // PairHandler matches on pairMessageWhat, then raises attemptCount and
                        // calls startPairing.
                        retry.what = owner.pairMessageWhat;
                        owner.pairHandler.sendMessageDelayed(retry, 1000L);
                    }
                }
                break;
            }
        } else
        if (action.equals("android.bluetooth.device.action.PAIRING_CANCEL"))
        {
            com.quanonix.log.Logger.warn(owner.logTag, "pairing cancel");
        } else
        if (action.equalsIgnoreCase("android.bluetooth.device.action.ACL_DISCONNECTED"))
        {
            // A null device extra logs one line; otherwise a fixed line is logged. No pairing
            // state changes in either case.
            BluetoothDevice bluetoothdevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (bluetoothdevice == null)
            {
                com.quanonix.log.Logger.info(owner.logTag, "extra device is null");
                return;
            }
            bluetoothdevice.getAddress();
            com.quanonix.log.Logger.info(owner.logTag, (new StringBuilder("remote device disconnected from this device; remote device address: ")).toString());
        }
    }
}
