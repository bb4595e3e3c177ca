/*
 * Subtype of VCardException, so any handler that catches VCardException also catches this one.
 */
package com.quanonix.vxx.vcard;

public class VCardNestedException extends VCardException {

    public VCardNestedException() {
        super();
    }

    public VCardNestedException(String message) {
        super(message);
    }

}
