package com.quanonix.vxx.vcard;

/** vCard 3.0: also "\," for a comma and "\n" or "\N" for a line break in values. */
public class VCardParser_V30 extends VCardParser_V21 {
	@Override
	protected String version() {
		return "3.0";
	}

	@Override
	protected String escSet() {
		return msEscSet + ",nN";
	}
}
