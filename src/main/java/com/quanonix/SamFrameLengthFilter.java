package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class SamFrameLengthFilter implements ResponseChecker {

	final SyncMLSAMReadThread thread;
	
	SamFrameLengthFilter (SyncMLSAMReadThread syncmlsamreadthread){
		thread = syncmlsamreadthread;
	}
	
	// complete once the length in bytes 1 and 2 equals the received length
	@Override
	public boolean isComplete(byte[] header) {
		boolean bool = false;		
		if (header.length >= 3) {
			// Bytes 1 and 2 hold a big-endian total frame length. For example, 0x00 0x10 gives 16,
			// so the frame completes at exactly 16 bytes.
			int length = ((header[1] << 8) & 0xFF00 | (header[2] & 0xFF));
			if (length == header.length) {
				bool = true;
			}
		}
		return bool;
	}

}
