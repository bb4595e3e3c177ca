package com.quanonix.fdbtserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quanonix.transfer.OldPhoneBridge;

import com.quanonix.calendar.ItemProvider;
import com.quanonix.data.FieldSet;
import com.quanonix.obex.ObexSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import providers.AlarmClockProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class FdbtServiceTest {

    /** OBEX CONNECT (version 1.0, max packet 2048) with the given Target header value, or none. */
    private static byte[] connect(byte[] target) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int len = 7 + (target == null ? 0 : 3 + target.length);
        p.write(0x80); p.write(len >> 8); p.write(len); p.write(0x10); p.write(0); p.write(0x08); p.write(0);
        if (target != null) {
            p.write(0x46); p.write((target.length + 3) >> 8); p.write(target.length + 3);
            p.write(target, 0, target.length);
        }
        return p.toByteArray();
    }

    /** Sends one request packet and reads the one reply packet. */
    private static byte[] exchange(BluetoothSocket socket, byte[] request) throws Exception {
        socket.getOutputStream().write(request);
        socket.getOutputStream().flush();
        InputStream in = socket.getInputStream();
        byte[] reply = new byte[3];
        for (int n = 0; n < reply.length; ) {
            n += in.read(reply, n, reply.length - n);
            if (n == 3) {
                reply = Arrays.copyOf(reply, (reply[1] & 0xFF) << 8 | (reply[2] & 0xFF));
            }
        }
        return reply;
    }

    private static int replyCode(BluetoothSocket socket, byte[] request) throws Exception {
        return exchange(socket, request)[0] & 0xFF;
    }

    private static BluetoothSocket connectToServer() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(FdbtService.DMI_UUID);
        socket.connect();
        return socket;
    }

    @Test
    public void refusesAConnectWithoutTheAppsTarget() throws Exception {
        OldPhoneBridge.startServer();
        BluetoothSocket socket = connectToServer();
        assertEquals(0xC6, replyCode(socket, connect(new byte[16])));
        assertEquals(0xC6, replyCode(socket, connect(new byte[4])));
        assertEquals(0xC6, replyCode(socket, connect(null)));
    }

    /** What the app's own OBEX client gets for the types the transfer runner does not fetch. */
    @Test
    public void servesAlarmsSettingsAndDeviceInfoWithTheirCount() throws Exception {
        Robolectric.setupContentProvider(AlarmClockProvider.class, "com.htc.android.alarmclock");
        FieldSet alarm = new FieldSet();
        alarm.addStringField(10000, new JSONObject().put("hour", "7").put("minutes", "30").put("message", "Wake up").toString());
        new ItemProvider(RuntimeEnvironment.getApplication(), 8).write(8, alarm, true);
        OldPhoneBridge.startServer();
        BluetoothSocket socket = connectToServer();
        for (int type : new int[] {8, 7, 1000}) {
            ObexSession session = new ObexSession(type);
            session.parseConnectResponse(exchange(socket, session.buildConnectPacket()));
            assertTrue(session.isConnected());
            do {
                assertTrue(session.parseGetObjectResponse(exchange(socket, session.buildGetObjectPacket())));
            } while (!session.isSuccess());
            assertEquals("items of type " + type, 1, session.getConnectionId());
            exchange(socket, session.buildDisconnectPacket());
        }
    }

    /** A stop request stops the service while it listens for the new phone. */
    @Test
    public void stopsOnAStopRequestWhileListening() throws Exception {
        FdbtService service = OldPhoneBridge.startServer();
        for (int i = 0; i < 100 && (service.obexConnection == null || !service.obexConnection.isAlive()); i++) {
            Thread.sleep(10);
        }
        service.onStartCommand(new Intent().putExtra("action", "com.quanonix.intent.STOP_DMISERVICE"), 0, 2);
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The user's answer to an authentication challenge, cancel or done, ends the session's wait;
     * with no passkey given it answers with no credentials.
     */
    @Test
    public void anAnswerToAnAuthChallengeEndsTheWait() throws Exception {
        for (boolean cancel : new boolean[] {true, false}) {
            FdbtAuthenticator authenticator = new FdbtAuthenticator(new Handler(Looper.getMainLooper()));
            Object[] credentials = {"none yet"};
            Thread session = new Thread(() -> credentials[0] = authenticator.onAuthChallenge("", false, true));
            session.start();
            for (int i = 0; i < 200 && session.getState() != Thread.State.WAITING; i++) {
                Thread.sleep(5);
            }
            if (cancel) {
                authenticator.setCancelled(true);
            } else {
                authenticator.setChallenged(true);
            }
            session.join(5000);
            assertFalse("still waiting after " + (cancel ? "a cancel" : "the challenge"), session.isAlive());
            assertNull(credentials[0]);
        }
    }
}
