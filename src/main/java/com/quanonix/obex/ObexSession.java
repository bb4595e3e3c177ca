package com.quanonix.obex;

import com.quanonix.fdbtserver.FdbtObexServer;

/**
 * Client session towards this app's own OBEX server (fdbtserver.FdbtObexServer) on an old Android
 * phone: CONNECT with the server's Target, then for the module a GET of Type "x-bt/<data type>",
 * repeated by the reader once per object the first reply counts.
 */
public class ObexSession extends ObexSessionBase {
	private final String type;
	private boolean newGet = true;

	public ObexSession(int sessionType) {
		type = typeOf(sessionType);
	}

	/** Module type to the Type the server serves. */
	private static String typeOf(int sessionType) {
		switch (sessionType) {
		case 0: return "x-bt/phonebook";
		case 1: return "x-bt/calendar";
		case 2: return "x-bt/sms";
		case 3: return "x-bt/bookmark";
		case 6: return "x-bt/task";
		case 7: return "x-bt/settings";
		case 8: return "x-bt/alarm";
		default: return "x-bt/info";
		}
	}

	/** No Name: the server then picks the data by Type. */
	@Override
	public byte[] getBody() {
		return new byte[] {};
	}

	@Override
	public byte[] buildConnectPacket() {
		requestBuilder.reset();
		requestBuilder.setMaxPacketSize(2048);
		requestBuilder.setVersion((byte) 0x10);
		requestBuilder.addHeader((byte) 0x46, FdbtObexServer.uuidBytes); // the Target the server accepts
		return requestBuilder.toBytes(true);
	}

	/** A new GET (with its Type) first and after each finished object, else the bare continuation. */
	@Override
	public byte[] buildGetObjectPacket() {
		if (newGet) {
			buildPutPacket();
			responseStream.addHeader((byte) 0x42, (type + "\0").getBytes());
			newGet = false;
		}
		return super.buildGetObjectPacket();
	}

	@Override
	public boolean parseGetObjectResponse(byte[] buf) {
		boolean result = super.parseGetObjectResponse(buf);
		newGet = result && isSuccess();
		return result;
	}
}
