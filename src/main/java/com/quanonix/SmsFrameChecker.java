/*
 * Reports a frame complete when bytes 1 and 2, read as an unsigned big-endian length, equal the
 * buffer size; shorter buffers wait.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class SmsFrameChecker implements ResponseChecker {
	SmsFrameChecker(S40SmsReadThread inThread) {
		this.smsThread = inThread;
	}
	final S40SmsReadThread smsThread;

	@Override
	public boolean isComplete(byte[] response) {
		if (response.length < 3) {
			return false;
		}
		else {
			int length = (((((int)response[1]<<8)&0xFF00)|(((int)response[2])&0x00FF)))&0x0000FFFF;
			return length == response.length;
		}
	}
}
