package com.quanonix.obex;

/**
 * The CONNECT packet (opcode 0x80, version, flags, maximum packet size, headers) and the parse of
 * its reply, whose headers (0xCB Connection-Id) the later requests reuse.
 */
public class ObexRequestBuilder extends ObexPacketCodec {
	private byte version = 0x10;
	private int maxPacketSize = 2048;

	public ObexRequestBuilder() {
		opcode = (byte) 0x80;
	}

	@Override
	public void reset() {
		super.reset();
		opcode = (byte) 0x80;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setMaxPacketSize(int size) {
		maxPacketSize = size;
	}

	/** The peer's maximum once a reply is parsed, else the one set. */
	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public byte[] toBytes(boolean isFinal) {
		byte[] packet = toBytes(4, isFinal);
		packet[3] = version;
		packet[4] = 0;
		packet[5] = (byte) (maxPacketSize >> 8);
		packet[6] = (byte) maxPacketSize;
		return packet;
	}

	public boolean parseResponse(byte[] data) {
		if (!parse(data, 4)) {
			return false;
		}
		maxPacketSize = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
		return true;
	}
}
