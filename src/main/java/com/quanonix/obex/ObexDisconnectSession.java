package com.quanonix.obex;

/*
 * OBEX session class
 */
public class ObexDisconnectSession extends ObexSession2 {
    @Override
    public byte[] getBody(){
        byte[] bytes = new byte[] {};
        return bytes;
    }
}
