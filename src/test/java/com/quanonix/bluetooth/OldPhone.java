package com.quanonix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the old phone under Robolectric (the "device"): for each RFCOMM service it offers, a
 * responder turns every request the app writes into the phone's reply, which is written back in
 * two parts 200 ms apart (as a radio link delivers it). A UUID it does not offer refuses the
 * connect; SDP answers with the offered UUIDs.
 */
@Implements(BluetoothDevice.class)
public class OldPhone extends ShadowBluetoothDevice {
    /** The offered services: request in, reply out (null: no reply). */
    public static final Map<UUID, Function<byte[], byte[]>> services = new ConcurrentHashMap<>();
    /** The serial port profile's UUID, the service of the FBUS, RIM, Motorola and Samsung phones. */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** What a service says first, once connected, before any request (none when absent). */
    public static final Map<UUID, byte[]> greetings = new ConcurrentHashMap<>();

    /** A responder whose phone also speaks unasked: after each reply, what it sends next (null: nothing). */
    public interface Talker extends Function<byte[], byte[]> {
        byte[] unasked();
    }

    @RealObject BluetoothDevice self;

    /** A paired phone with Bluetooth on and the app's Bluetooth permissions granted. */
    public static BluetoothDevice device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Function<byte[], byte[]> responder = services.get(uuid);
        if (responder == null) {
            throw new IOException("Connection refused");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        InputStream requests = shadowOf(socket).getOutputStreamSink();
        OutputStream replies = shadowOf(socket).getInputStreamFeeder();
        Thread peer = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                if (greetings.containsKey(uuid)) {
                    replies.write(greetings.get(uuid));
                    replies.flush();
                }
                for (int n; (n = requests.read(buf)) >= 0; ) {
                    byte[] reply = responder.apply(Arrays.copyOf(buf, n));
                    while (reply != null) {
                        replies.write(reply, 0, reply.length / 2);
                        replies.flush();
                        Thread.sleep(200);
                        replies.write(reply, reply.length / 2, reply.length - reply.length / 2);
                        replies.flush();
                        // A phone that then speaks unasked does so once the app has taken the reply.
                        reply = responder instanceof Talker ? ((Talker) responder).unasked() : null;
                        Thread.sleep(reply != null ? 300 : 0);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "OldPhone");
        peer.setDaemon(true);
        peer.start();
        return socket;
    }

    @Implementation
    protected boolean fetchUuidsWithSdp() {
        ParcelUuid[] uuids = services.keySet().stream().map(ParcelUuid::new).toArray(ParcelUuid[]::new);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, self).putExtra(BluetoothDevice.EXTRA_UUID, uuids));
        return true;
    }

    /** An OBEX packet or header as the phone writes it: code, 2-byte length, the parts. */
    public static byte[] packet(int code, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code);
        out.write(0);
        out.write(0);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        byte[] bytes = out.toByteArray();
        bytes[1] = (byte) (bytes.length >> 8);
        bytes[2] = (byte) bytes.length;
        return bytes;
    }
}
