/*
 * Builds a year-month-day digit string from a four-character year and a month and day of one or
 * two characters each, so "7" and "4" are padded to "07" and "04". Any other shape emits nothing
 * and returns false, and non-numeric text throws.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Csam_build_date extends CombineProcessor {

	public Csam_build_date() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		boolean result = false;

		if (fields.size() >= 3 && fields.get(0).length() == 4 && !fields.get(1).isEmpty() && fields.get(1).length() <= 2 && !fields.get(2).isEmpty() && fields.get(2).length() <= 2) {
			String dateTime = String.format("%04d%02d%02d", new Integer(fields.get(0)), new Integer(fields.get(1)), new Integer(fields.get(2)));
			FieldValue entry = new FieldValue(dateTime);
			items.add(entry);
			result = true;
		}

		return result;
	}
}
