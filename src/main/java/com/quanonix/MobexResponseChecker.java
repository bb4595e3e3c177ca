/*
 * Treats a text reply as finished once it contains OK or ERROR followed by CR LF, or an ERROR:2033
 * or CME ERROR: marker, anywhere in the buffer.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class MobexResponseChecker implements ResponseChecker {
	MobexResponseChecker(SamMObexReadThread inThread) {
		this.mobexThread = inThread;
	}
	final SamMObexReadThread mobexThread;

	@Override
	public boolean isComplete(byte[] response) {
		String rsp = new String(response);
		
		return ((rsp.indexOf("OK\r\n")!=-1)
				||(rsp.indexOf("ERROR\r\n")!=-1)
				||(rsp.indexOf("ERROR:2033")!=-1)
				||(rsp.indexOf("CME ERROR:")!=-1));
	}
}
