package com.quanonix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class BluetoothConfigTest {
    private static final String CAPABILITY =
            "<Capability><General><Manufacturer>Nokia</Manufacturer><Model>Nokia 6300</Model></General></Capability>";

    @After
    public void tearDown() {
        OldPhone.services.clear();
    }

    private static String query() throws Throwable {
        BluetoothConfig config = new BluetoothConfig(RuntimeEnvironment.getApplication());
        config.init(OldPhone.device(), null);
        return config.queryModel();
    }

    /** AT, ATE0V1, AT+GMM over DUN: the model is the +GMM line, or a quoted MODEL= value. */
    @Test
    public void queryModelReadsTheModelOverDun() throws Throwable {
        String[][] cases = {
                {"\r\n+GMM: Nokia 6300\r\n\r\nOK\r\n", "Nokia 6300"},
                {"\r\n+GMM: \"MODEL=V3\"\r\n\r\nOK\r\n", "V3"},
        };
        for (String[] c : cases) {
            OldPhone.services.put(UUID.fromString(BluetoothConfig.WHITELIST_ENTRY), request -> {
                String command = new String(request);
                if (command.equals("AT+GMM\r")) {
                    return c[0].getBytes();
                }
                return command.equals("AT\r") || command.equals("ATE0V1\r") ? "\r\nOK\r\n".getBytes() : "\r\nERROR\r\n".getBytes();
            });
            assertEquals(c[1], query());
        }
    }

    /**
     * Without DUN the PC Suite OBEX service is asked: CONNECT with its Target and Who, GET of the
     * capability object over two replies (body, end of body), DISCONNECT. A phone with neither
     * refuses, and the refusal reaches the caller.
     */
    @Test
    public void queryModelFallsBackToPcSuiteObex() throws Throwable {
        byte[] target = {(byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4, (byte) 0x95, 0x3C, 0x11, (byte) 0xD2,
                (byte) 0x98, 0x4E, 0x52, 0x54, 0x00, (byte) 0xDC, (byte) 0x9E, 0x09};
        byte[] connectionId = {(byte) 0xCB, 0, 0, 0, 7};
        byte[] half1 = CAPABILITY.substring(0, 40).getBytes();
        byte[] half2 = CAPABILITY.substring(40).getBytes();
        OldPhone.services.put(UUID.fromString(BluetoothConfig.BLACKLIST_ENTRY), request -> {
            int length = (request[1] & 0xFF) << 8 | (request[2] & 0xFF);
            if (length != request.length) {
                return header(0xC0, new byte[0]);
            }
            switch (request[0] & 0xFF) {
                case 0x80:
                    if (contains(request, header(0x46, target)) && contains(request, header(0x4A, "PC Suite".getBytes()))) {
                        return header(0xA0, new byte[] {0x10, 0, 0x04, 0, (byte) 0xCB, 0, 0, 0, 7});
                    }
                    return header(0xC3, new byte[0]);
                case 0x83:
                    if (!contains(request, connectionId)) {
                        return header(0xC3, new byte[0]);
                    }
                    return contains(request, header(0x42, "x-obex/capability".getBytes()))
                            ? header(0x90, header(0x48, half1)) : header(0xA0, header(0x49, half2));
                case 0x81:
                    return header(0xA0, new byte[0]);
                default:
                    return header(0xC0, new byte[0]);
            }
        });
        assertEquals("Nokia 6300", query());

        OldPhone.services.clear();
        try {
            query();
            fail();
        } catch (UiException expected) {
        }
    }

    /** An OBEX header of id and value, or a reply packet of that code and rest. */
    private static byte[] header(int id, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id);
        out.write((value.length + 3) >> 8);
        out.write(value.length + 3);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return true;
            }
        }
        return false;
    }
}
