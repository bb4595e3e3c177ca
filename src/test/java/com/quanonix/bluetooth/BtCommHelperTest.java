package com.quanonix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class BtCommHelperTest {
    private static final UUID DUN = UUID.fromString(BluetoothConfig.DEFAULT_UUID);

    @After
    public void tearDown() {
        OldPhone.services.clear();
    }

    /** SDP: the list of the chosen phone's services, in upper case; other phones' results are ignored. */
    @Test
    public void fetchUuidsListsTheChosenPhonesServices() throws Exception {
        BluetoothDevice phone = OldPhone.device();
        BtCommHelper helper = new BtCommHelper(RuntimeEnvironment.getApplication(), phone, null);
        FutureTask<ArrayList> fetch = new FutureTask<>(helper::fetchUuids);
        new Thread(fetch).start();
        Thread.sleep(300);
        BluetoothDevice other = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[] {new ParcelUuid(DUN)}));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[] {new ParcelUuid(BtCommHelper.serviceUuid)}));
        while (!fetch.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ArrayList uuids = fetch.get();
        assertEquals(List.of("00006675-7475-7265-6469-616C62756D70"), uuids);

        // isAndroid tells this app's own server among the services
        BluetoothConfig config = new BluetoothConfig(RuntimeEnvironment.getApplication());
        assertTrue(config.isAndroid(uuids));
        assertFalse(config.isAndroid(new ArrayList<>(List.of(BluetoothConfig.DEFAULT_UUID))));
    }

    /** A reply is returned only once the checker accepts what has come so far; else the receive times out. */
    @Test
    public void receiveReturnsAReplyOnlyOnceTheCheckerAcceptsIt() throws Throwable {
        List<String> requests = new CopyOnWriteArrayList<>();
        OldPhone.services.put(DUN, request -> {
            requests.add(new String(request));
            return request[0] == 'A' ? "\r\nOK\r\n".getBytes() : "\r\nO".getBytes();
        });
        BtCommHelper helper = new BtCommHelper(RuntimeEnvironment.getApplication(), OldPhone.device(), null);
        List<String> checked = new CopyOnWriteArrayList<>();
        helper.setResponseChecker(response -> {
            checked.add(new String(response));
            return new String(response).endsWith("OK\r\n");
        });
        assertEquals(0, helper.openPort(DUN, false));

        DataBuffer reply = new DataBuffer();
        assertEquals(0, helper.send("AT\r".getBytes(), 2000));
        assertEquals(0, helper.receive(reply, 5000));
        assertArrayEquals("\r\nOK\r\n".getBytes(), reply.data);
        assertEquals(List.of("\r\nO", "\r\nOK\r\n"), checked);
        assertEquals(List.of("AT\r"), requests);

        // half a reply never completes: the receive gives up after its timeout
        helper.send("?\r".getBytes(), 2000);
        long start = System.currentTimeMillis();
        assertEquals(100, helper.receive(new DataBuffer(), 1000));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        helper.close();
        assertEquals(104, helper.receive(new DataBuffer(), 1000));
    }
}
