/*
 * Stand-in for the obfuscated OBEX server library (package a.a): the transport a server session
 * runs over (javax.obex ObexTransport shape), implemented by fdbtserver.BluetoothSocketConnection.
 */
package a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface g {
    /** Closes the link. */
    void a() throws IOException;

    /** The stream the requests arrive on. */
    InputStream b() throws IOException;

    /** The stream the replies go out on. */
    OutputStream c() throws IOException;
}
