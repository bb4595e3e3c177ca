/*
 * Checked exception for vCard parse failures; VCardParser throws it when even the 3.0 parser
 * fails, and ParseOneVCard catches it and returns false.
 */
package com.quanonix.vxx.vcard;

public class VCardException extends Exception {

	public VCardException() {
		super();
	}

	public VCardException(String message) {
		super(message);
	}

}
