package com.quanonix.fdbtserver;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.quanonix.transfer.OldPhoneBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    private static int replyCode(BluetoothSocket socket, byte[] request) throws Exception {
        socket.getOutputStream().write(request);
        InputStream in = socket.getInputStream();
        byte[] head = new byte[3];
        for (int n = 0; n < 3; ) {
            n += in.read(head, n, 3 - n);
        }
        in.skip(((head[1] & 0xFF) << 8 | (head[2] & 0xFF)) - 3);
        return head[0] & 0xFF;
    }

    @Test
    public void refusesAConnectWithoutTheAppsTarget() throws Exception {
        OldPhoneBridge.startServer();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(FdbtService.DMI_UUID);
        socket.connect();
        assertEquals(0xC6, replyCode(socket, connect(new byte[16])));
        assertEquals(0xC6, replyCode(socket, connect(new byte[4])));
        assertEquals(0xC6, replyCode(socket, connect(null)));
    }
}
