/*
 * Completion check for ObexFileReadThread responses: a buffer of two or more bytes is done once
 * "OK" appears anywhere in it, decoded with the platform charset.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class ObexFileOkFilter implements ResponseChecker {
	final ObexFileReadThread thread;

	ObexFileOkFilter(ObexFileReadThread thread) {
		this.thread = thread;
	}

	// true once the response contains "OK"
	@Override
	public boolean isComplete(byte[] resp) {
		if (resp.length >= 2) {
			if (new String(resp).indexOf("OK") != -1) {
				return true;
			}
		}
		return false;
	}
}
