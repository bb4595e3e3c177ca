package com.quanonix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanonix.bluetooth.ResponseChecker;

import java.util.Arrays;

import org.junit.Test;

/** The Motorola and Samsung SyncML readers: their reply filters, and a phone that stops answering. */
public class SyncMLMOTReadThreadTest {

	/**
	 * The OBEX frame filters complete at exactly the length in bytes 1-2 (big-endian); the AT
	 * filters once the reply ends in an OK or CONNECT line.
	 */
	@Test
	public void filtersCompleteOnTheirRules() {
		byte[] frame = new byte[300];
		frame[0] = (byte) 0xA0;
		frame[1] = 0x01;
		frame[2] = 0x2C;
		for (ResponseChecker filter : new ResponseChecker[] { new MotFrameLengthFilter(null), new SamFrameLengthFilter(null) }) {
			assertTrue(filter.isComplete(frame));
			assertFalse(filter.isComplete(Arrays.copyOf(frame, 299)));
			assertFalse(filter.isComplete(Arrays.copyOf(frame, 301)));
			assertFalse(filter.isComplete(new byte[] { (byte) 0xA0, 0 }));
		}
		for (ResponseChecker filter : new ResponseChecker[] { new MotInitReplyFilter(null), new MotResetReplyFilter(null),
				new SamInitReplyFilter(null) }) {
			assertTrue(filter.isComplete("\r\nOK\r\n".getBytes()));
			assertTrue(filter.isComplete("CONNECT\r\n".getBytes()));
			assertFalse(filter.isComplete("\r\nOK".getBytes()));
			assertFalse(filter.isComplete("\r\nERROR\r\n".getBytes()));
		}
	}
}
