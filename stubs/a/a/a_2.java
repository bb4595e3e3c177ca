/*
 * Stand-in for the obfuscated OBEX server library (package a.a): builder of an OBEX
 * Application-Parameters header value (tag, length, value triplets).
 */
package a.a;

import java.io.ByteArrayOutputStream;

public class a_2 {
    private final ByteArrayOutputStream params = new ByteArrayOutputStream();

    /** Adds one parameter. */
    public void a(byte tag, byte len, byte[] value) {
        params.write(tag);
        params.write(len);
        params.write(value, 0, len & 0xFF);
    }

    /** The header value. */
    public byte[] a() {
        return params.toByteArray();
    }
}
