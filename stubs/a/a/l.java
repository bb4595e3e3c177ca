/*
 * Stand-in for the obfuscated OBEX server library (package a.a): the server side of an OBEX
 * operation (javax.obex ServerOperation shape). The handler's reply headers and body are kept
 * until it returns; the server session then sends them, split over as many packets as needed.
 */
package a.a;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class l implements h {
    /** Set by the handler when the operation was aborted: the body is not sent. */
    public boolean a_3 = false;

    private final d received;
    private final d reply = new d();
    private final int maxPacketLength;
    private ByteArrayOutputStream body = null;

    public l(d received, int maxPacketLength) {
        this.received = received;
        this.maxPacketLength = maxPacketLength;
    }

    @Override
    public d c() {
        return received;
    }

    @Override
    public void a(d headers) {
        reply.putAll(headers);
    }

    @Override
    public OutputStream d() {
        if (body == null) {
            body = new ByteArrayOutputStream();
        }
        return body;
    }

    @Override
    public int f() {
        // packet header (3) and body header (3)
        return maxPacketLength - 6;
    }

    @Override
    public void e() {
    }

    /** Headers to send with the first reply packet. */
    public d replyHeaders() {
        return reply;
    }

    /** The body written by the handler, or null when it opened no output stream. */
    public byte[] body() {
        return body == null ? null : body.toByteArray();
    }
}
