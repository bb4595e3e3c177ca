/*
 * Stand-in for the obfuscated OBEX server library (package a.a): one OBEX operation as the
 * request handler sees it (javax.obex Operation shape).
 */
package a.a;

import java.io.IOException;
import java.io.OutputStream;

public interface h {
    /** The headers of the request. */
    d c() throws IOException;

    /** Headers to go out with the next reply packet. */
    void a(d headers) throws IOException;

    /** The stream for the body of the reply. */
    OutputStream d() throws IOException;

    /** The most body bytes one reply packet can carry. */
    int f();

    /** Ends the operation. */
    void e() throws IOException;
}
