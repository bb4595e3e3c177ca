/*
 * Maps a message status text to a box code, ignoring case: "REC UNREAD" or "REC READ" gives "1",
 * "STO UNSENT" gives "2", "STO SENT" gives "3", and any other text is returned unchanged.
 */
package com.quanonix.atparser;

class Cmoto_p2k_sms_box extends CProcType {
	// public so that it can be created through reflection
	public Cmoto_p2k_sms_box() {
	}

	@Override
	public String proc_value(String val) {
		if (val.equalsIgnoreCase("REC UNREAD") || val.equalsIgnoreCase("REC READ")) {
			val = String.valueOf(1);
		} else if (val.equalsIgnoreCase("STO UNSENT")) {
			val = String.valueOf(2);
		} else if (val.equalsIgnoreCase("STO SENT")) {
			val = String.valueOf(3);
		}
		return val;
	}
}
