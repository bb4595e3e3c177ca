/*
 * Maps a message status string to two values, comparing without regard to case. The first is a
 * read flag, which is 1 only for "REC UNREAD". The second is a property code: 1 for received
 * messages whether read or not, 2 for "STO UNSENT" or any status not listed, and 3 for "STO SENT".
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Cmoto_p2k_sms_info extends CombineProcessor {

	public Cmoto_p2k_sms_info() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 1)
			return false;
		
		String status = fields.get(0);
				
		String read = "0";
		if(status.equalsIgnoreCase("REC UNREAD"))
			read = String.valueOf(1);
		else
			read = String.valueOf(0);
		
		String property = "2";
		if(status.equalsIgnoreCase("REC UNREAD")||status.equalsIgnoreCase("REC READ")) {
			property = String.valueOf(1);
		} else if(status.equalsIgnoreCase("STO UNSENT")) {
			property = String.valueOf(2);
		} else if(status.equalsIgnoreCase("STO SENT")) {
			property = String.valueOf(3);
		}

		FieldValue itemRead = new FieldValue(read);
		items.add(itemRead);

		FieldValue itemProperty = new FieldValue(property);
		items.add(itemProperty);

		return true;
	}
}
