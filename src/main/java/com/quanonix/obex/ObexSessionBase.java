package com.quanonix.obex;

/** An OBEX session that tells whether its CONNECT was accepted. */
public abstract class ObexSessionBase extends AbstractObexSession {
	public boolean isConnected() {
		return (requestBuilder.getResponseCode() & 0x7F) == 0x20;
	}
}
