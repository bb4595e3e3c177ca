/*
 * Command exception whose getMessage always returns the fixed text SyncMLException.
 */
package com.quanonix;

class SyncMLException extends CommandException {

	public SyncMLException(){
		super();
	}
	
	@Override
	public String getMessage() {
		return "SyncMLException";
	}
}
