package com.quanonix.atparser;

class Cmoto_p2k_sms_status extends CProcType {
	// public so that it can be created through reflection
	public Cmoto_p2k_sms_status() {
	}

	@Override
	public String proc_value(String val) {
		// Only REC UNREAD, in any case, gives 1; everything else gives 0.
		return val.equalsIgnoreCase("REC UNREAD") ? String.valueOf(1) : String
				.valueOf(0);
	}
}
