package com.quanonix.vxx.vcalendar;

import com.quanonix.vxx.vcard.VCardParser_V21;

/** vCalendar 1.0: the syntax of vCard 2.1, with its own escape set and version. */
public class VCalParser_V10 extends VCardParser_V21 {
	/** Characters a backslash escapes in values (VxxConfig.xml esc/vcalendar). */
	public static String msEscSet = ";\\";

	@Override
	protected String version() {
		return "1.0";
	}

	@Override
	protected String escSet() {
		return msEscSet;
	}
}
