/*
 * A session with an empty body, so buildPutPacket adds a zero-length 0x01 header.
 */
package com.quanonix.obex;

/*
 * OBEX session class
 */
public class ObexConnectSession extends AbstractObexSession {
    @Override
    public byte[] getBody(){
        return new byte[] {};
    }
}
