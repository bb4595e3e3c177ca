/*
 * Stand-in for the OBEX server library's server session (obex.core; javax.obex ServerSession
 * shape): reads OBEX request packets from the transport on its own thread, calls the handler's
 * method for each and writes one reply packet per request packet. A GET body longer than one
 * packet goes out in CONTINUE replies, one per further GET packet of the client. A CONNECT with a
 * Target header that the handler accepts gets a Connection-Id in its reply. When the link ends
 * (not by close()), the handler's close method is called once.
 */
package obex.core;

import a.a.d;
import a.a.g;
import a.a.l;
import a.a.m;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObexServerSession {
    private static final int OWN_MAX_PACKET = 0xFFFE;
    private static long nextConnectionId = 1;

    private final g transport;
    private final m handler;
    private final ObexAuthenticator authenticator;
    private final InputStream in;
    private final OutputStream out;
    private int maxPacket = 255;
    private volatile boolean closed = false;

    public ObexServerSession(g transport, m handler, ObexAuthenticator authenticator) throws IOException {
        this.transport = transport;
        this.handler = handler;
        this.authenticator = authenticator;
        this.in = transport.b();
        this.out = transport.c();
        Thread reader = new Thread(this::serve, "ObexServerSession");
        reader.start();
    }

    /** Closes the transport; the handler is not told. */
    public void close() {
        closed = true;
        try {
            transport.a();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        try {
            byte[] packet;
            while (!closed && (packet = readPacket()) != null) {
                handle(packet);
            }
        } catch (IOException | RuntimeException ignored) {
        }
        if (!closed) {
            closed = true;
            try {
                transport.a();
            } catch (IOException ignored) {
            }
            handler.a();
        }
    }

    private void handle(byte[] packet) throws IOException {
        int opcode = packet[0] & 0xFF;
        d request = new d();
        d reply = new d();
        switch (opcode) {
            case 0x80: { // CONNECT: version, flags, max packet length, headers
                if (packet.length < 7) {
                    send(0xC0, null, null);
                    return;
                }
                maxPacket = Math.min(OWN_MAX_PACKET, ((packet[5] & 0xFF) << 8) | (packet[6] & 0xFF));
                request.parse(packet, 7);
                int code = handler.b(request, reply);
                if (code == 0xA0 && request.a(0x46) != null) {
                    reply.a(0xCB, nextConnectionId++);
                }
                send(code, reply.toBytes(),
                        new byte[] {0x10, 0, (byte) (OWN_MAX_PACKET >> 8), (byte) OWN_MAX_PACKET});
                return;
            }
            case 0x81: // DISCONNECT
                request.parse(packet, 3);
                handler.c(request, reply);
                send(reply.e, reply.toBytes(), null);
                return;
            case 0x85: { // SETPATH: flags (bit 0 backup, bit 1 don't create), constants, headers
                if (packet.length < 5) {
                    send(0xC0, null, null);
                    return;
                }
                request.parse(packet, 5);
                int flags = packet[3];
                send(handler.a(request, reply, (flags & 1) != 0, (flags & 2) == 0), reply.toBytes(), null);
                return;
            }
            case 0xFF: // ABORT
                request.parse(packet, 3);
                send(handler.a(request, reply), reply.toBytes(), null);
                return;
            case 0x03:
            case 0x83:
                get(packet, request);
                return;
            case 0x02:
            case 0x82:
                put(packet, request, reply);
                return;
            default:
                send(0xD1, null, null); // not implemented
        }
    }

    /** Reads the request packets up to the final one, answering the others with CONTINUE. */
    private byte[] collect(byte[] packet, d request) throws IOException {
        request.parse(packet, 3);
        while ((packet[0] & 0x80) == 0) {
            send(0x90, null, null);
            packet = readPacket();
            if (packet == null) {
                throw new IOException("link ended inside a request");
            }
            request.parse(packet, 3);
        }
        return packet;
    }

    private void get(byte[] packet, d request) throws IOException {
        collect(packet, request);
        l op = new l(request, maxPacket);
        int code = handler.a(op);
        byte[] headers = op.replyHeaders().toBytes();
        byte[] body = op.a_3 ? null : op.body();
        if (body == null) {
            send(code, headers, null);
            return;
        }
        int pos = 0;
        while (true) {
            int room = maxPacket - 3 - headers.length - 3;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(headers, 0, headers.length);
            boolean last = body.length - pos <= room;
            int n = last ? body.length - pos : room;
            b.write(last ? 0x49 : 0x48); // end of body / body
            b.write((n + 3) >> 8);
            b.write(n + 3);
            b.write(body, pos, n);
            pos += n;
            if (last) {
                send(code, b.toByteArray(), null);
                return;
            }
            send(0x90, b.toByteArray(), null);
            headers = new byte[0];
            byte[] next = readPacket();
            if (next == null) {
                throw new IOException("link ended inside a GET");
            }
            if ((next[0] & 0x7F) != 0x03) {
                handle(next);
                return;
            }
        }
    }

    private void put(byte[] packet, d request, d reply) throws IOException {
        collect(packet, request);
        if (request.a(0x48) == null && request.a(0x49) == null) {
            send(handler.d(request, reply), reply.toBytes(), null);
        } else {
            l op = new l(request, maxPacket);
            send(handler.b(op), op.replyHeaders().toBytes(), null);
        }
    }

    private void send(int code, byte[] headers, byte[] prefix) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int len = 3 + (prefix == null ? 0 : prefix.length) + (headers == null ? 0 : headers.length);
        b.write(code);
        b.write(len >> 8);
        b.write(len);
        if (prefix != null) {
            b.write(prefix, 0, prefix.length);
        }
        if (headers != null) {
            b.write(headers, 0, headers.length);
        }
        out.write(b.toByteArray());
        out.flush();
    }

    /** One whole packet, or null when the link ended before its first byte. */
    private byte[] readPacket() throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        byte[] head = new byte[3];
        head[0] = (byte) first;
        readFully(head, 1, 2);
        int len = ((head[1] & 0xFF) << 8) | (head[2] & 0xFF);
        if (len < 3) {
            throw new IOException("bad packet length " + len);
        }
        byte[] packet = new byte[len];
        System.arraycopy(head, 0, packet, 0, 3);
        readFully(packet, 3, len - 3);
        return packet;
    }

    private void readFully(byte[] buf, int off, int count) throws IOException {
        while (count > 0) {
            int n = in.read(buf, off, count);
            if (n < 0) {
                throw new IOException("link ended inside a packet");
            }
            off += n;
            count -= n;
        }
    }
}
