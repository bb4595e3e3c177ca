/*
 * Exception type offering the four usual constructor forms, each passing its arguments unchanged
 * to CommonException.
 */
package com.quanonix;

public class CancelException extends CommonException {

	private static final long serialVersionUID = 1L;

	public CancelException() {
		super();
	}

	public CancelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CancelException(String msg) {
		super(msg);
	}

	public CancelException(Throwable throwable) {
		super(throwable);
	}
}
