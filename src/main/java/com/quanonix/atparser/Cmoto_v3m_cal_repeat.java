/*
 * Translates a repeat code into an output code and an optional property. Codes 0 to 2 pass through
 * unchanged; 3 and 4 become 3, and 5 and 6 become 4. Each of codes 3 to 6 also attaches a type 216
 * field, "0" for the odd codes and "1" for the even ones. Any other code gives "0" with no
 * property.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

import com.quanonix.publicobj.Field;

class Cmoto_v3m_cal_repeat extends CombineProcessor {

	public Cmoto_v3m_cal_repeat() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 1)
			return false;

		
		Integer repeattype = Integer.parseInt(fields.get(0));
		String outrepeattype = "0";

		Field resultfield = null;
		FieldValue entry = new FieldValue();
		switch(repeattype) {
		case 0:	
			outrepeattype = "0";
			break;
		case 1:	
			outrepeattype = "1";
			break;
		case 2:	
			outrepeattype = "2";
			break;
		case 3:		
			outrepeattype = "3";
			
			resultfield = new Field(216, "0");
			entry.properties.add(resultfield);

			break;
		case 4:		
			outrepeattype = "3";
			
			resultfield = new Field(216, "1");
			entry.properties.add(resultfield);

			break;
		case 5:		
			outrepeattype = "4";
			
			resultfield = new Field(216, "0");
			entry.properties.add(resultfield);

			break;
		case 6:		
			outrepeattype = "4";
			
			resultfield = new Field(216, "1");
			entry.properties.add(resultfield);

			break;
		}

		entry.val = outrepeattype;
		items.add(entry);

		return true;
	}
}
