package com.quanonix.transfer;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelUuid;

import com.quanonix.fdbtserver.FdbtService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the old Android phone under Robolectric (the "device"): the phone is this app's own
 * FdbtService. An RFCOMM socket that the app opens to a UUID is joined to a new connection on the
 * server socket listening on that UUID; two threads copy the bytes each way. SDP answers with the
 * UUIDs being listened on.
 */
public class OldPhoneBridge {
    static final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening.put(uuid, socket);
            return socket;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject BluetoothDevice self;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothServerSocket server = listening.get(uuid);
            if (server == null) {
                throw new IOException("Service discovery failed");
            }
            BluetoothSocket client = Shadow.newInstanceOf(BluetoothSocket.class);
            BluetoothSocket accepted = shadowOf(server).deviceConnected(self);
            copy(shadowOf(client).getOutputStreamSink(), shadowOf(accepted).getInputStreamFeeder(), accepted.getInputStream());
            copy(shadowOf(accepted).getOutputStreamSink(), shadowOf(client).getInputStreamFeeder(), client.getInputStream());
            return client;
        }

        @Implementation
        protected boolean fetchUuidsWithSdp() {
            ParcelUuid[] uuids = listening.keySet().stream().map(ParcelUuid::new).toArray(ParcelUuid[]::new);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, self).putExtra(BluetoothDevice.EXTRA_UUID, uuids));
            return true;
        }
    }

    /** Closing a socket ends its stream, so the other side reads the end of the link (as after a disconnect). */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @RealObject BluetoothSocket self;

        @Implementation
        protected void close() throws IOException {
            self.getOutputStream().close();
            super.close();
        }
    }

    /**
     * Turns Bluetooth on and lets BTServiceReceiver start FdbtService, as an ACL connection does
     * on the old phone; returns once the service listens on its UUID.
     */
    public static FdbtService startServer() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        listening.clear();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FdbtService.class.getName(), started.getComponent().getClassName());
        // The old phone is another device: its files (the transfer lock file) are its own.
        FdbtService service = ServiceController.of(new FdbtService() {
            @Override
            public File getFilesDir() {
                File dir = new File(super.getFilesDir(), "oldphone");
                dir.mkdirs();
                return dir;
            }
        }, started).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && !listening.containsKey(FdbtService.DMI_UUID); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(listening.containsKey(FdbtService.DMI_UUID));
        return service;
    }

    /**
     * Copies until the writing side ends, then ends the reading side's stream. Writes only what fits
     * into the reading side's pipe (1024 bytes), since a reader that polls available() never wakes
     * a writer waiting for room.
     */
    private static void copy(InputStream from, OutputStream to, InputStream reader) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            try {
                for (int n; (n = from.read(buf)) >= 0; ) {
                    for (int off = 0, room; off < n; off += room) {
                        while ((room = Math.min(n - off, 1024 - reader.available())) <= 0) {
                            Thread.sleep(5);
                        }
                        to.write(buf, off, room);
                        to.flush();
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            }
            try {
                to.close();
            } catch (IOException ignored) {
            }
        }, "OldPhoneBridge");
        t.setDaemon(true);
        t.start();
    }
}
