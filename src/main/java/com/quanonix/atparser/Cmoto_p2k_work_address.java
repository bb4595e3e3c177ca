/*
 * Splits a work address at each literal ";|;" and appends six fields to the inherited results
 * list, one per part, with types 2010, 2022, 2012, 2013, 2014 and 2016 in that order. Parts past
 * the sixth are dropped and missing parts become empty values. The return value is the fixed
 * marker "address", not the address text.
 */
package com.quanonix.atparser;

import com.quanonix.data.Field;

class Cmoto_p2k_work_address extends TextProcessor {

	public Cmoto_p2k_work_address() {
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
				resultfield = new Field(2010, addressfield);
				break;
			case 1:
				resultfield = new Field(2022, addressfield);
				break;
			case 2:
				resultfield = new Field(2012, addressfield);
				break;
			case 3:
				resultfield = new Field(2013, addressfield);
				break;
			case 4:
				resultfield = new Field(2014, addressfield);
				break;
			case 5:
				resultfield = new Field(2016, addressfield);
				break;
			}

			
			if(resultfield!=null)
				results.add(resultfield);
		}

		return "address";
	}
}
