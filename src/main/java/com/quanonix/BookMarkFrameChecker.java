/*
 * Lets the Bluetooth layer know when a framed response has fully arrived.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class BookMarkFrameChecker implements ResponseChecker {
	BookMarkFrameChecker(S40BookMarkReadThread inThread) {
		this.bookMarkThread = inThread;
	}
	final S40BookMarkReadThread bookMarkThread;

	@Override
	public boolean isComplete(byte[] response) {
		if (response.length < 3) {
			return false;
		}
		else {
			// Bytes 1 and 2 give the total frame length, high byte first: 0x01 0x2C means 300.
			int length = (((((int)response[1]<<8)&0xFF00)|(((int)response[2])&0x00FF)))&0x0000FFFF;
			return length == response.length;
		}
	}
}
