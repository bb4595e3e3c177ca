/*
 * Reports a modem reply complete once at least three bytes have arrived and their default-charset
 * text ends with CONNECT or OK followed by a carriage return and line feed.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class MotInitReplyFilter implements ResponseChecker {

	final SyncMLMOTReadThread thread;

	MotInitReplyFilter(SyncMLMOTReadThread mmixinreadthread) {
		thread = mmixinreadthread;
	}

	@Override
	public boolean isComplete(byte[] bytes) {
		if (bytes.length >= 3) {
			String response = new String(bytes);
			if ((!response.endsWith("CONNECT\r\n"))
					&& (!response.endsWith("OK\r\n")))
				return false;
			else
				return true;
		}
		return false;
	}
}
