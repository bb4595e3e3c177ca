package com.quanonix.bluetooth;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * The FBUS service of an old Nokia phone, as a responder for OldPhone.services: each request
 * frame the app sends is answered with one complete frame (bytes 4-5: the length after the
 * 6-byte header). It holds calendar entries, given as their fields.
 */
public final class FbusPhone {
    private FbusPhone() {
    }

    /**
     * Entry IDs are 1..n, listed in one page; the phone's time zone is UTC. Frames: 0x19/1F the
     * phone info (zone code at byte 91), 0x13/9E the entry IDs after a cursor, 0x13/B5 one entry
     * by ID; any other request gets a short frame of its type.
     */
    public static Function<byte[], byte[]> calendar(byte[]... entries) {
        return request -> {
            int type = request[3] & 0xFF, op = request.length > 9 ? request[9] & 0xFF : 0;
            if (type == 0x19 && op == 0x1F) {
                return frame(type, new byte[100]);
            }
            if (type == 0x13 && op == 0x9E) {
                boolean first = request[12] == 0 && request[13] == 0 && request[14] == 0 && request[15] == 0;
                byte[] ids = new byte[10 + (first ? 4 * entries.length : 0)];
                ids[4] = (byte) (first ? entries.length : 0);
                for (int i = 0; first && i < entries.length; i++) {
                    ids[10 + 4 * i + 3] = (byte) (i + 1);
                }
                return frame(type, ids);
            }
            if (type == 0x13 && op == 0xB5) {
                return frame(type, entries[(request[19] & 0xFF) - 1]);
            }
            return frame(type, new byte[] {1});
        };
    }

    /** A frame from the phone: 1E 0C 00, the message type, the payload length, the payload. */
    public static byte[] frame(int type, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1E);
        out.write(0x0C);
        out.write(0x00);
        out.write(type);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.writeBytes(payload);
        return out.toByteArray();
    }

    /** An entry's payload: 13 bytes, the field count (frame byte 19), the fields. */
    public static byte[] entry(byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[13]);
        out.write(fields.length);
        for (byte[] field : fields) {
            out.writeBytes(field);
        }
        return out.toByteArray();
    }

    /** Main type 1: a 32-bit value (2 all day, 4 repeat, 5 repeat interval, ...). */
    public static byte[] number(int subtype, int value) {
        return new byte[] {1, (byte) subtype, 0, 8, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /** Main type 2: text in UTF-16 (1 subject, 2 note, 3 location). */
    public static byte[] text(int subtype, String text) {
        byte[] chars = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {2, (byte) subtype, 0, (byte) (6 + chars.length), 0, (byte) text.length()});
        out.writeBytes(chars);
        return out.toByteArray();
    }

    /** Main type 3: a date and time (1 start, 2 end, 3 and 4 alarm, 5 repeat end). */
    public static byte[] time(int subtype, int year, int month, int day, int hour, int minute) {
        return new byte[] {3, (byte) subtype, 0, 12, (byte) (year >> 8), (byte) year, (byte) month, (byte) day, (byte) hour,
                (byte) minute, 0, 0};
    }
}
