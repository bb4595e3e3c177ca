package com.quanonix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {

    private static BluetoothDevice paired(String address, int deviceClass) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setBluetoothClass(
                ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    /** The start screen turns Bluetooth on and offers the paired devices only when a phone is among them. */
    @Test
    public void turnsBluetoothOnAndFindsPairedPhones() {
        BluetoothDevice phone = OldPhone.device();
        BluetoothHelper helper = BluetoothHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.disable();
        assertFalse(helper.isEnabled());
        assertTrue(helper.turnOnBluetooth());
        helper.finishEnabling();
        assertTrue(helper.isEnabled());

        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(paired("00:11:22:33:44:77", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        assertFalse(helper.hasPairedDevice());
        bonded.add(paired(phone.getAddress(), BluetoothClass.Device.PHONE_SMART));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        assertTrue(helper.hasPairedDevice());
    }

    /** The phone that asked to pair is announced as connected (BT_CONNECTED) once bonded; other bonds are not. */
    @Test
    public void announcesTheChosenPhoneOnceBonded() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice phone = OldPhone.device();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        PairingRequestReceiver receiver = new PairingRequestReceiver();
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(PairingRequestReceiver.BT_CONNECTED, sent.get(0).getAction());
        assertEquals(phone, sent.get(0).getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }
}
