/*
 * A reply counts as complete only when it has at least three bytes and its text ends with CONNECT
 * or OK followed by CR LF.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class SharpObexResponseChecker implements ResponseChecker {
	SharpObexResponseChecker(SharpObexReadThread inThread) {
		this.sharpThread = inThread;
	}
	final SharpObexReadThread sharpThread;

	@Override
	public boolean isComplete(byte[] response) {
		if (response.length < 3) {
			return false;
		} else {
			String rsp = new String(response);
			return rsp.endsWith("CONNECT\r\n") || rsp.endsWith("OK\r\n");
		}
	}
}
