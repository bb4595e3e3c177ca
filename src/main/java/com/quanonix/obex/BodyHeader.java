package com.quanonix.obex;

/** A byte-sequence (or Unicode) header: id, 2-byte length, value. */
public class BodyHeader {
	final byte id;
	private final byte[] data;

	BodyHeader(byte id, byte[] data) {
		this.id = id;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	/** The whole header, id and length included. */
	public byte[] getBytes() {
		byte[] bytes = new byte[data.length + 3];
		bytes[0] = id;
		bytes[1] = (byte) (bytes.length >> 8);
		bytes[2] = (byte) bytes.length;
		System.arraycopy(data, 0, bytes, 3, data.length);
		return bytes;
	}
}
