package com.quanonix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DMIPairQueryServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessageLog log = new MessageLog();
    private SvrAllInterface pair;
    private BluetoothDevice phone;
    private DMIBTDevice chosen;

    private void bind() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        chosen = new DMIBTDevice(phone, "Old phone", phone.getAddress());
        DMIPairQueryService service = Robolectric.buildService(DMIPairQueryService.class).create().startCommand(0, 1).get();
        pair = log.connect(service.onBind(new Intent(app, DMIPairQueryService.class)));
        pair.setBtDevice(chosen); // the screen's setDevice(device)
    }

    private Intent pairing(int variant, String keyExtra, int key) {
        Intent i = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, variant);
        return keyExtra == null ? i : i.putExtra(keyExtra, key);
    }

    private void bondState(int state, int reason) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra("android.bluetooth.device.extra.REASON", reason));
    }

    @Test
    public void pairsAnsweringEachVariant() throws Exception {
        bind();
        assertFalse(pair.isDiscovering()); // isPaired()
        shadowOf(phone).setCreatedBond(true);
        assertTrue(pair.isOpen()); // startPairing(): createBond

        app.sendBroadcast(pairing(2, BluetoothDevice.EXTRA_PAIRING_KEY, 123)); // passkey confirmation
        assertEquals("000123", ((DMIMsgParam) log.await(203, 1000).obj).text);
        assertTrue(shadowOf(phone).getPairingConfirmation());
        app.sendBroadcast(pairing(5, BluetoothDevice.EXTRA_PAIRING_KEY, 42)); // 4-digit display
        assertEquals("0042", ((DMIMsgParam) log.await(203, 1000).obj).text);
        app.sendBroadcast(pairing(0, null, 0)); // PIN
        assertEquals("1234", ((DMIMsgParam) log.await(203, 1000).obj).text);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        app.sendBroadcast(pairing(0, null, 0).putExtra(BluetoothDevice.EXTRA_DEVICE, other)); // not ours

        bondState(BluetoothDevice.BOND_BONDED, 0);
        log.await(202, 7000);
        assertEquals(Arrays.asList(203, 203, 203, 202), log.codes());
        assertTrue(pair.isDiscovering());
    }

    @Test
    public void failedRoundsAreCountedAcrossServiceRuns() throws Exception {
        app.getSharedPreferences("PAIR_Timeount", 0).edit().putInt("runtime", 1).commit(); // a round failed before
        bind();
        assertFalse(pair.isOpen()); // the phone does not take the bond
        bondState(BluetoothDevice.BOND_NONE, 0); // no reason: not a failure
        for (int attempt = 1; attempt < 3; attempt++) {
            bondState(BluetoothDevice.BOND_NONE, 9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // retried after 1 s
        }
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE).putExtra("android.bluetooth.device.extra.REASON", 9));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // another phone's failure is not ours
        assertTrue(log.codes().isEmpty());
        bondState(BluetoothDevice.BOND_NONE, 9); // the third failure closes the round
        log.await(200, 2000); // second failed round: the screen offers to resume
        assertEquals(2, app.getSharedPreferences("PAIR_Timeount", 0).getInt("runtime", 0));
        pair.isOpen(); // resumed
        bondState(BluetoothDevice.BOND_NONE, 9);
        log.await(201, 2000); // third: give up, and start counting anew
        assertEquals(Arrays.asList(200, 201), log.codes());
        assertEquals(0, app.getSharedPreferences("PAIR_Timeount", 0).getInt("runtime", 0));
    }
}
