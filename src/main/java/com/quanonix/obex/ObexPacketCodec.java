package com.quanonix.obex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One OBEX packet: opcode (or response code), 2-byte length, then headers. A header id's top two
 * bits give its form: 0x00 Unicode text and 0x40 bytes (id, 2-byte length, value), 0x80 one byte,
 * 0xC0 four bytes. Byte-sequence headers are kept as BodyHeader, the others as ConnectionIdHeader.
 */
public class ObexPacketCodec {
	protected byte opcode = 0;
	protected ArrayList<Object> headers = new ArrayList<Object>();

	public void reset() {
		opcode = 0;
		headers.clear();
	}

	public void setOpcode(byte opcode) {
		this.opcode = opcode;
	}

	/** The first byte of the last parsed packet (or the opcode set). */
	public byte getResponseCode() {
		return opcode;
	}

	public void addHeader(byte id, byte[] value) {
		headers.add(new BodyHeader(id, value));
	}

	public void addHeader(byte id, int value) {
		headers.add(new ConnectionIdHeader(id, value));
	}

	/**
	 * text is UTF-16 with the bytes of each character swapped (as ObexClient.toUnicodeBytes makes
	 * it); OBEX wants network order, so each pair is swapped back.
	 */
	public void addUnicodeHeader(byte id, byte[] text) {
		byte[] value = new byte[text.length];
		for (int i = 0; i + 1 < text.length; i += 2) {
			value[i] = text[i + 1];
			value[i + 1] = text[i];
		}
		headers.add(new BodyHeader(id, value));
	}

	/** Adds a request payload as header id, as it is. */
	public void writeCommand(byte id, byte[] payload) {
		addHeader(id, payload);
	}

	/** The first header with this id, or null. */
	public Object getHeader(byte id) {
		for (Object header : headers) {
			if (idOf(header) == id) {
				return header;
			}
		}
		return null;
	}

	public int getSize() {
		return 3 + headerBytes().length;
	}

	/**
	 * offset bytes are left after the length field (CONNECT and SETPATH put their fields there);
	 * the headers follow them. final sets the top bit of the opcode.
	 */
	public byte[] toBytes(int offset, boolean isFinal) {
		byte[] headerData = headerBytes();
		int size = getSize() + offset;
		byte[] packet = new byte[size];
		packet[0] = (byte) (isFinal ? (opcode | 0x80) : (opcode & 0x7F));
		packet[1] = (byte) (size >> 8);
		packet[2] = (byte) size;
		System.arraycopy(headerData, 0, packet, size - headerData.length, headerData.length);
		return packet;
	}

	/**
	 * Reads a packet whose headers start offset bytes after the length field. Returns false when
	 * the length field or a header does not fit the data.
	 */
	public boolean parse(byte[] data, int offset) {
		if (data == null || data.length < 3) {
			return false;
		}
		int length = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
		if (length > data.length || length < 3 + offset) {
			return false;
		}
		reset();
		opcode = data[0];
		int pos = 3 + offset;
		while (pos < length) {
			byte id = data[pos];
			switch (id & 0xC0) {
			case 0x00:
			case 0x40: {
				if (pos + 3 > length) {
					return false;
				}
				int headerLength = ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
				if (headerLength < 3 || pos + headerLength > length) {
					return false;
				}
				byte[] value = new byte[headerLength - 3];
				System.arraycopy(data, pos + 3, value, 0, value.length);
				headers.add(new BodyHeader(id, value));
				pos += headerLength;
				break;
			}
			case 0x80:
				if (pos + 2 > length) {
					return false;
				}
				headers.add(new ConnectionIdHeader(id, data[pos + 1] & 0xFF));
				pos += 2;
				break;
			default:
				if (pos + 5 > length) {
					return false;
				}
				headers.add(new ConnectionIdHeader(id, ((data[pos + 1] & 0xFF) << 24) | ((data[pos + 2] & 0xFF) << 16)
						| ((data[pos + 3] & 0xFF) << 8) | (data[pos + 4] & 0xFF)));
				pos += 5;
				break;
			}
		}
		return true;
	}

	private static byte idOf(Object header) {
		return header instanceof BodyHeader ? ((BodyHeader) header).id : ((ConnectionIdHeader) header).id;
	}

	private byte[] headerBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object header : headers) {
			byte[] bytes = header instanceof BodyHeader ? ((BodyHeader) header).getBytes()
					: ((ConnectionIdHeader) header).getBytes();
			out.write(bytes, 0, bytes.length);
		}
		return out.toByteArray();
	}
}
