/*
 * Stand-in for the obfuscated OBEX server library (package a.a): a set of OBEX headers with the
 * response code of a reply (javax.obex HeaderSet shape). Text headers (Name, Description) are
 * Strings, Type is an ASCII String, other byte-sequence headers are byte[], one-byte headers Byte
 * and four-byte headers Long. Also reads and writes the headers in their wire form.
 */
package a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    /** Response code of a reply. */
    public int e = 0xA0;

    private final Map<Integer, Object> headers = new LinkedHashMap<>();

    /** The value of header id, or null. */
    public Object a(int id) throws IOException {
        return headers.get(id);
    }

    /** Sets header id; null removes it. */
    public void a(int id, Object value) {
        if (value == null) {
            headers.remove(id);
        } else {
            headers.put(id, value);
        }
    }

    /** Copies every header of from into this set. */
    public void putAll(d from) {
        headers.putAll(from.headers);
    }

    /** Reads the headers of packet from offset to its end. */
    public void parse(byte[] packet, int offset) throws IOException {
        int pos = offset;
        while (pos < packet.length) {
            int id = packet[pos] & 0xFF;
            int kind = id & 0xC0;
            if (kind == 0x80) {
                requireBytes(packet, pos, 2);
                headers.put(id, packet[pos + 1]);
                pos += 2;
            } else if (kind == 0xC0) {
                requireBytes(packet, pos, 5);
                long v = 0;
                for (int i = 1; i <= 4; i++) {
                    v = (v << 8) | (packet[pos + i] & 0xFF);
                }
                headers.put(id, v);
                pos += 5;
            } else {
                requireBytes(packet, pos, 3);
                int len = ((packet[pos + 1] & 0xFF) << 8) | (packet[pos + 2] & 0xFF);
                requireBytes(packet, pos, len);
                if (len < 3) {
                    throw new IOException("bad header length " + len);
                }
                byte[] value = new byte[len - 3];
                System.arraycopy(packet, pos + 3, value, 0, value.length);
                if (kind == 0x00) {
                    headers.put(id, text(value, StandardCharsets.UTF_16BE, 2));
                } else if (id == 0x42) {
                    headers.put(id, text(value, StandardCharsets.US_ASCII, 1));
                } else {
                    headers.put(id, value);
                }
                pos += len;
            }
        }
    }

    /** The headers in wire form, in the order they were set. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Object> h : headers.entrySet()) {
            int id = h.getKey();
            Object value = h.getValue();
            int kind = id & 0xC0;
            out.write(id);
            if (kind == 0x80) {
                out.write(((Number) value).intValue());
            } else if (kind == 0xC0) {
                long v = ((Number) value).longValue();
                for (int shift = 24; shift >= 0; shift -= 8) {
                    out.write((int) (v >> shift));
                }
            } else {
                byte[] bytes;
                if (value instanceof String) {
                    String s = (String) value + "\0";
                    bytes = s.getBytes(kind == 0x00 ? StandardCharsets.UTF_16BE : StandardCharsets.US_ASCII);
                } else {
                    bytes = (byte[]) value;
                }
                out.write((bytes.length + 3) >> 8);
                out.write(bytes.length + 3);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static void requireBytes(byte[] packet, int pos, int count) throws IOException {
        if (pos + count > packet.length) {
            throw new IOException("header runs past the packet");
        }
    }

    /** Text without its terminating null. */
    private static String text(byte[] value, java.nio.charset.Charset cs, int nul) {
        int len = value.length;
        if (len >= nul && value[len - 1] == 0 && value[len - nul] == 0) {
            len -= nul;
        }
        return new String(value, 0, len, cs);
    }
}
