/*
 * Completion check for ObexFileReadThread responses. Bytes 1-2 form a big-endian total length;
 * e.g. 0x01 0x02 gives 258, so only a buffer of exactly 258 bytes is complete.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class ObexFileLengthFilter implements ResponseChecker {
	final ObexFileReadThread thread;

	ObexFileLengthFilter(ObexFileReadThread thread) {
		this.thread = thread;
	}

	// true once the buffer length equals the length in bytes 1-2
	@Override
	public boolean isComplete(byte[] resp) {
		if (resp.length >= 3) {
			int responseLength = (resp[1] << 8) & 0xff00;
			responseLength |= resp[2] & 0xff;
			if (resp.length == responseLength) {
				return true;
			}
		}
		return false;
	}
}
