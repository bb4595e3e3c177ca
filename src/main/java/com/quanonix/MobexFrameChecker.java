/*
 * Reports a frame complete once the bytes received equal its declared length.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class MobexFrameChecker implements ResponseChecker {
	MobexFrameChecker(SamMObexReadThread inThread) {
		this.mobexThread = inThread;
	}
	final SamMObexReadThread mobexThread;

	@Override
	public boolean isComplete(byte[] response) {
		if (response.length < 3) {
			return false;
		}
		else {
			// Bytes 1 and 2 of 0x00 0x10 declare 16, so exactly 16 bytes complete the frame.
			int length = (((((int)response[1]<<8)&0xFF00)|(((int)response[2])&0x00FF)))&0x0000FFFF;
			return length == response.length;
		}
	}
}
