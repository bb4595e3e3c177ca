package com.quanonix.obex;

/** A 4-byte header (Connection-Id 0xCB, Length 0xC3), or a 1-byte one when the id says so. */
public class ConnectionIdHeader {
	final byte id;
	private final int value;

	ConnectionIdHeader(byte id, int value) {
		this.id = id;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	byte[] getBytes() {
		if ((id & 0xC0) == 0x80) {
			return new byte[] { id, (byte) value };
		}
		return new byte[] { id, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
