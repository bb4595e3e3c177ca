package com.quanonix.bluetooth;

import static com.quanonix.bluetooth.OldPhone.packet;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Responders of an OldPhone read over PBAP or OBEX: DUN answers AT+GMM with the phone's model;
 * the OBEX service answers CONNECT (with a connection id), each GET with one whole object in one
 * final packet, and DISCONNECT. The app asks for the objects by names the source leaves empty, so
 * the phone hands them out in the order the app asks (phonebook, then calendar).
 */
public final class VxxPhone {
    private VxxPhone() {
    }

    public static Function<byte[], byte[]> dun(String model) {
        return request -> ("AT+GMM\r".equals(new String(request)) ? "\r\n+GMM: " + model + "\r\n\r\nOK\r\n" : "\r\nOK\r\n").getBytes();
    }

    public static Function<byte[], byte[]> obex(String... objects) {
        AtomicInteger next = new AtomicInteger();
        return request -> {
            switch (request[0] & 0xFF) {
            case 0x80:
                return packet(0xA0, new byte[] {0x10, 0, 0x08, 0, (byte) 0xCB, 0, 0, 0, 1});
            case 0x83:
                int i = next.getAndIncrement();
                return i < objects.length ? packet(0xA0, packet(0x49, objects[i].getBytes(StandardCharsets.UTF_8))) : packet(0xC4);
            case 0x81:
                return packet(0xA0);
            default:
                return packet(0xC0);
            }
        };
    }

    /** A card of the phone's phonebook. */
    public static String vcard(String version, String last, String first, String tel) {
        return "BEGIN:VCARD\r\nVERSION:" + version + "\r\nN:" + last + ";" + first + "\r\nTEL;CELL:" + tel + "\r\nEND:VCARD\r\n";
    }

    /** The phone's calendar: events of summary, start, end and repeat rule ("" for none). */
    public static String vcalendar(String[]... events) {
        StringBuilder out = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:1.0\r\n");
        for (String[] e : events) {
            out.append("BEGIN:VEVENT\r\nSUMMARY:").append(e[0]).append("\r\nDTSTART:").append(e[1]).append("\r\nDTEND:").append(e[2])
                    .append(e[3].isEmpty() ? "" : "\r\nRRULE:" + e[3]).append("\r\nEND:VEVENT\r\n");
        }
        return out.append("END:VCALENDAR\r\n").toString();
    }
}
