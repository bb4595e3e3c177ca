package com.quanonix.util;

import com.quanonix.obex.ObexClient;

/** Logs a packet as hex and text (verbose level). */
public class PacketLogger {
	public static void dump(String tag, byte[] data) {
		if (data != null) {
			ObexClient.dumpPacket(true, tag, data, 0, data.length);
		}
	}
}
