/*
 * Rearranges a date given as AB-CD-EFGH into EFGHABCD, ignoring the characters at positions 2 and
 * 5; input shorter than ten characters gives an empty string.
 */
package com.quanonix.atparser;

class Cmoto_p2k_date extends TextProcessor {

	public Cmoto_p2k_date() {
	}

	// MM-dd-yyyy -> yyyyMMdd
	@Override
	public String transform(String value) {
		String date = "";
		if(value.length() >= 10) {
			String month = value.substring(0, 2);
			String day   = value.substring(3, 5);
			String year  = value.substring(6, 10);
			date = year + month + day;
		}
		return date;
	}
}
