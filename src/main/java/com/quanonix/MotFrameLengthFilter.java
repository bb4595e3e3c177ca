package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class MotFrameLengthFilter implements ResponseChecker {

	final SyncMLMOTReadThread thread;
	
	MotFrameLengthFilter (SyncMLMOTReadThread syncmlmotreadthread){
		thread = syncmlmotreadthread;
	}
	
	// complete once the length in bytes 1 and 2 equals the received length
	@Override
	public boolean isComplete(byte[] header) {
		boolean bool = false;
		
		if (header.length >= 3) {
			// Bytes 1 and 2 hold a big-endian total frame length. For example, 0x01 0x2C gives
			// 300, so the frame completes at exactly 300 bytes.
			int length = ((header[1] << 8) & 0xFF00 | (header[2] & 0xFF));
			if (length == header.length) {
				bool = true;
			}
		}
		return bool;
	}

}
