package com.quanonix.atparser;

class Cse_pdusms_stat extends CProcType {
	// public so that it can be created through reflection
	public Cse_pdusms_stat() {
	}

	@Override
	public String proc_value(String val) {
		// Only "0" gives "1"; every other value gives "0".
		return val.equals("0") ? "1" : "0";
	}
}
