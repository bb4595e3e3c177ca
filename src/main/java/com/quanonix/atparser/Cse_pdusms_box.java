package com.quanonix.atparser;

class Cse_pdusms_box extends CProcType {
	// public so that it can be created through reflection
	public Cse_pdusms_box() {
	}

	@Override
	public String proc_value(String val) {
		// "0" and "1" give 1, "3" gives 3, anything else gives 2.
		return val.equals("0") || val.equals("1") ? "1" : val.equals("3") ? "3"
				: "2";
	}
}
