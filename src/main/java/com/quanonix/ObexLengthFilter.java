package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

// The response is complete once its length equals the length in bytes 1-2.
class ObexLengthFilter implements ResponseChecker {
	final ObexReadThread thread;

	ObexLengthFilter(ObexReadThread thread) {
		this.thread = thread;
	}

	@Override
	public boolean isComplete(byte[] resp) {
		// Example: 0x01 0x00 means complete at exactly 256 bytes. A longer buffer never matches.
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
