package com.quanonix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class DMIScanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessageLog log = new MessageLog();
    private SvrAllInterface scan;

    /** A radio that refuses to come on, as in airplane mode. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    @Before
    public void bind() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DMIScanService service = Robolectric.buildService(DMIScanService.class).create().startCommand(0, 1).get();
        scan = log.connect(service.onBind(new Intent(app, DMIScanService.class)));
    }

    private BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        Parcel p = Parcel.obtain();
        p.writeInt(deviceClass);
        p.setDataPosition(0);
        shadowOf(d).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        return d;
    }

    private void broadcast(String action, BluetoothDevice d) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
    }

    @Test
    public void scanListsNamedPhonesAndRenamesThem() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        assertTrue(scan.isConnected()); // startDiscovery(): turns Bluetooth on, then discovers
        log.await(108, 5000);
        for (int i = 0; i < 100 && scan.isReady(); i++) Thread.sleep(20); // isDiscovering(): the scan thread's flag
        assertFalse(scan.isReady());
        assertTrue(scan.isSupported());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        BluetoothDevice phone = device("00:11:22:33:44:55", "Old phone", BluetoothClass.Device.PHONE_SMART);
        broadcast(BluetoothDevice.ACTION_FOUND, phone);
        broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:66", "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:77", "", BluetoothClass.Device.PHONE_CELLULAR));
        DMIBTDevice found = (DMIBTDevice) log.await(103, 1000).obj;
        assertEquals("Old phone", found.name);
        assertEquals("00:11:22:33:44:55", found.address);

        shadowOf(phone).setName("Old phone 2");
        broadcast(BluetoothDevice.ACTION_FOUND, phone); // seen again: a rename, not a second phone
        assertEquals("Old phone 2", ((DMIBTDevice) log.await(105, 1000).obj).name);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        log.await(104, 1000);
        assertEquals(java.util.Arrays.asList(108, 102, 103, 105, 104), log.codes());

        assertTrue(scan.isScanning()); // cancelDiscovery()
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void airplaneModeThenBluetoothRefused() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        scan.isConnected();
        log.await(109, 5000); // told once
        scan.isConnected();
        log.await(101, 5000); // then the radio is asked and refuses
        assertEquals(java.util.Arrays.asList(109, 101), log.codes());
        assertFalse(scan.isSupported());
    }
}
