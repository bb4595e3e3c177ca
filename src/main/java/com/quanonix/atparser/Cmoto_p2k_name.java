/*
 * Splits a full name at a character offset into two values, which are added in a fixed order. When
 * the flag in the second field is 0, the part before the offset comes first; otherwise the part
 * after it comes first.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Cmoto_p2k_name extends CombineProcessor {

	public Cmoto_p2k_name() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 3)
			return false;

		// An offset past the end of the name makes substring throw; for example, "AbcDe" with flag
		// 1 and offset 3 emits "De" and then "Abc".
		String nameall = fields.get(0);
		Integer seperate = Integer.parseInt(fields.get(1));
		Integer first = Integer.parseInt(fields.get(2));
		String firstname = "";
		String lastname = "";
		if(seperate==0) {
			firstname = nameall.substring(0, first);
			lastname = nameall.substring(first);
		} else {
			lastname = nameall.substring(0, first);
			firstname = nameall.substring(first);
		}

		FieldValue itemLastName = new FieldValue(firstname);
		items.add(itemLastName);

		FieldValue itemFirstName = new FieldValue(lastname);
		items.add(itemFirstName);

		return true;
	}
}
