/*
 * Builds a yyyyMMddTHHmm00 string from year, month, day, hour and minute fields, with seconds
 * fixed at 00. Blank or whitespace-only fields count as zero after trimming, so an empty minute
 * gives "00". Fewer than five fields return false, and non-numeric text throws.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Csam_build_datetime extends CombineProcessor {

	public Csam_build_datetime() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if (fields.size() < 5)
			return false;

		if (fields.size() != 3) {
			String dateTime = String.format("%04d%02d%02dT%02d%02d00", new Integer(fields.get(0).trim().length() != 0 ? fields.get(0).trim() : "0"),
					new Integer(fields.get(1).trim().length() != 0 ? fields.get(1).trim() : "0"), new Integer(fields.get(2).trim().length() != 0 ? fields.get(2).trim() : "0"), new Integer(fields.get(3).trim().length() != 0 ? fields.get(3).trim() : "0"),
					new Integer(fields.get(4).trim().length() != 0 ? fields.get(4).trim() : "0"));
			FieldValue entry = new FieldValue(dateTime);
			items.add(entry);
		}
		return true;
	}
}
