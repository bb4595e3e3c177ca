/*
 * Reads a message whose first CRLF-separated line is a wrapped timestamp and whose second line is
 * encoded text. It emits three values in order: the timestamp, the decoded text and a fixed uid of
 * -1. Input with fewer than two lines gives false.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Cmoto_p2k_sms_time_content extends CombineProcessor {

	public Cmoto_p2k_sms_time_content() {
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 1)
			return false;
		
		String wholesms =  fields.get(0);
		String[] sections = wholesms.split("\r\n");
		if(sections.length < 2)
			return false;

		// Strips the first and last characters, then turns commas and colons into slashes. With
		// six or more numeric parts, the input "1/2/3/4/5/6" becomes "00010203T040506"; with fewer
		// parts, the stripped text is kept unchanged.
		String time = sections[0].substring(1, sections[0].length()-1);
		time = time.replace(",", "/").replace(":", "/");
				
		String[] fieldsexist = time.split("/");
		if(fieldsexist.length > 5) {
			time = String.format("%04d%02d%02dT%02d%02d%02d", new Integer(fieldsexist[0]), new Integer(fieldsexist[1]), new Integer(fieldsexist[2]), new Integer(fieldsexist[3]), new Integer(fieldsexist[4]), new Integer(fieldsexist[5]));
		}

		FieldValue itemTime = new FieldValue(time);
		items.add(itemTime);

		// Only the second line is decoded, so any further lines are ignored.
		String content =  sections[1];
		DecodeUtils decoder = new DecodeUtils();
		content = decoder.decode("ucshex", content);

		FieldValue itemContent = new FieldValue(content);
		items.add(itemContent);

		
		FieldValue itemUID = new FieldValue(String.valueOf(-1));
		items.add(itemUID);

		return true;
	}
}
