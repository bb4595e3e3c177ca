/*
 * Decodes the reply bytes with the default charset and reports it complete as soon as any end
 * pattern, tried in order, starts or ends the text; an empty pattern array gives false.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class ATResponseMatcher implements ResponseChecker {
	final ATReadThread thread;
	final String[] endPatterns;

	ATResponseMatcher(ATReadThread atreadthread, String[] strings) {
		thread = atreadthread;
		endPatterns = strings;
	}

	@Override
	public boolean isComplete(byte[] bytes) {
		int i = 0;
		boolean bool = false;
		String response = new String(bytes);
		while (true) {
			if (i >= endPatterns.length) {
				break;
			}
			if (response.endsWith(endPatterns[i])
					|| response.startsWith(endPatterns[i])) {
				bool = true;
				break;
			}
			i++;
		}
		return bool;
	}
}
