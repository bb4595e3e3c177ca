/*
 * Splits a home address at each literal ";|;" and appends six fields to the inherited results
 * list, one per part, with types 2002, 2020, 2004, 2005, 2006 and 2008 in that order. Parts past
 * the sixth are dropped and missing parts become empty values. The return value is the fixed
 * marker "address", not the address text.
 */
package com.quanonix.atparser;

import com.quanonix.data.Field;

class Cmoto_p2k_home_address extends TextProcessor {

	public Cmoto_p2k_home_address() {
	}

	@Override
	public String transform(String value) {
		String[] addressfields = value.split(";\\|;");
		for(int i=0; i<6; i++) {

			
			String addressfield = "";
			if(i < addressfields.length) {
				addressfield = addressfields[i];
			}

			
			Field resultfield = null;
			switch(i) {
			case 0:
				resultfield = new Field(2002, addressfield);
				break;
			case 1:
				resultfield = new Field(2020, addressfield);
				break;
			case 2:
				resultfield = new Field(2004, addressfield);
				break;
			case 3:
				resultfield = new Field(2005, addressfield);
				break;
			case 4:
				resultfield = new Field(2006, addressfield);
				break;
			case 5:
				resultfield = new Field(2008, addressfield);
				break;
			}

			
			if(resultfield!=null)
				results.add(resultfield);
		}

		return "address";
	}
}
