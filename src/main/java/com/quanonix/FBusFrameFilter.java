package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class FBusFrameFilter implements ResponseChecker {
	final FBusReadThread thread;

	FBusFrameFilter(FBusReadThread thread) {
		this.thread = thread;
	}

	// true once the buffer holds the 6 header bytes plus the length in bytes 4-5
	@Override
	public boolean isComplete(byte[] resp) {
		// Example: bytes 4-5 of 0x01 0x02 give 258, so the frame is complete at exactly 264 bytes.
		// A longer buffer never matches.
		if (resp.length >= 6) {
			int responseLength = (resp[4] << 8) & 0xff00;
			responseLength |= resp[5] & 0xff;
			if (resp.length == responseLength + 6) {
				return true;
			}
		}
		return false;
	}
}
