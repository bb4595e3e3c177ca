/*
 * A command failure that carries an int code and a detail byte; getMessage returns fixed text that
 * includes neither of them.
 */
package com.quanonix;

class ObexStatusException extends CommandException {

	private int code = 0;
	private byte detail;

	public ObexStatusException() {
		super();
	}

	public ObexStatusException(int code, byte detail) {
		this.code = code;
		this.detail = detail;
	}

	@Override
	public String getMessage() {
		return "OBEXException";
	}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}
}
