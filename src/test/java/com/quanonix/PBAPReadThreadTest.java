package com.quanonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanonix.bluetooth.OldPhone;
import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class PBAPReadThreadTest {
    private static final String PBAP = "0000112F-0000-1000-8000-00805F9B34FB";
    private static final String CARD1 = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;Jane\r\nEND:VCARD\r\n";
    private static final String CARD2 = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Roe;Rick\r\nEND:VCARD\r\n";

    @After
    public void tearDown() {
        OldPhone.services.clear();
    }

    /** An OBEX header (or a reply packet: code, length, rest). */
    private static byte[] obex(int id, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        int length = out.size() + 3;
        byte[] value = out.toByteArray();
        out.reset();
        out.write(id);
        out.write(length >> 8);
        out.write(length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** Runs the reader for the phonebook; returns the 101 message it posts to the parser side. */
    private static Message read(int getReply) throws Exception {
        byte[] id = {(byte) 0xCB, 0, 0, 0, 1};
        byte[] connect = {(byte) 0x80, 0, 10, 0x10, 0, 0x08, 0, 0x46, 0, 3};
        byte[] name = obex(0x01, "telecom/pb.vcf\0".getBytes(StandardCharsets.UTF_16BE));
        byte[] firstGet = obex(0x83, id, name);
        byte[] nextGet = obex(0x83, id);
        byte[] disconnect = obex(0x81, id, new byte[] {0x46, 0, 3});
        OldPhone.services.put(UUID.fromString(PBAP), request -> {
            String r = new String(request, StandardCharsets.ISO_8859_1);
            if (r.equals(new String(connect, StandardCharsets.ISO_8859_1))) {
                return obex(0xA0, new byte[] {0x10, 0, 0x08, 0}, id);
            } else if (r.equals(new String(firstGet, StandardCharsets.ISO_8859_1))) {
                return getReply == 0x90 ? obex(0x90, obex(0x4C, new byte[] {0x08, 2, 0, 2}), obex(0x48, CARD1.getBytes()))
                        : obex(getReply);
            } else if (r.equals(new String(nextGet, StandardCharsets.ISO_8859_1))) {
                return obex(0xA0, obex(0x49, CARD2.getBytes()));
            } else if (r.equals(new String(disconnect, StandardCharsets.ISO_8859_1))) {
                return obex(0xA0);
            }
            return obex(0xC0);
        });
        TransferConfig config = new TransferConfig();
        config.context = RuntimeEnvironment.getApplication();
        config.handler = new Handler(Looper.getMainLooper());
        config.device = OldPhone.device().getAddress();
        config.deviceUuids[0] = "default";
        SyncSession session = new SyncSession(0, "phonebook", config);
        session.componentSettings.uuids = new String[] {PBAP};

        LinkedBlockingQueue<Message> parserSide = new LinkedBlockingQueue<>();
        BaseThread.recvThread.register(msg -> parserSide.add(Message.obtain(msg)));
        BaseThread.lastStatus = -1;
        ParseThread.byteQueue.clear();
        new PBAPReadThread(session).start();
        Message done = null;
        for (int i = 0; i < 300 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done = parserSide.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(done);
        return done;
    }

    /**
     * The phonebook over OBEX: CONNECT, GET "telecom/pb.vcf" answered in two packets (body, end
     * of body), DISCONNECT; each body goes to the parser's queue and the read ends as success.
     * Not Found ends the read cleanly with nothing; another error code fails it.
     */
    @Test
    public void readsThePhonebookIntoTheParserQueue() throws Exception {
        Message done = read(0x90);
        assertEquals(101, done.what);
        assertEquals(0, done.arg1);
        List<String> bodies = new ArrayList<>();
        for (byte[] body : ParseThread.byteQueue) {
            bodies.add(new String(body));
        }
        assertEquals(List.of(CARD1, CARD2), bodies);

        done = read(0xC4);
        assertEquals(0, done.arg1);
        assertEquals(0, ParseThread.byteQueue.size());

        done = read(0xC3);
        assertEquals(1, done.arg1);
        assertEquals(1, done.arg2);
    }
}
