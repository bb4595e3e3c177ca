/*
 * Turns a month-day-year end date into year-month-day digits. Input shorter than ten characters
 * gives an empty string, as does the sentinel value, which is compared without regard to case.
 */
package com.quanonix.atparser;

class Cmoto_p2k_repeat_enddate extends TextProcessor {

	public Cmoto_p2k_repeat_enddate() {
	}

	// MM-dd-yyyy -> yyyyMMdd, "00-00-2000" means no end date
	@Override
	public String transform(String value) {
		String date = "";
		if(value.length() < 10) {
			return date;
		} else if(value.equalsIgnoreCase("00-00-2000")) {
			return date;
		}
		String month = value.substring(0, 2);
		String day   = value.substring(3, 5);
		String year  = value.substring(6, 10);
		date = year + month + day;
		return date;
	}
}
