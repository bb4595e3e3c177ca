/*
 * Subtype of VCardException, handled by any catch of VCardException, with or without a message.
 */
package com.quanonix.vxx.vcard;

public class VCardVersionException extends VCardException {

	public VCardVersionException() {
		super();
	}

	public VCardVersionException(String message) {
		super(message);
	}

}
