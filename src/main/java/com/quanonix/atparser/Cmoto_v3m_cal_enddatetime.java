/*
 * Computes an end time from a start time, a start date and a duration, and emits it as
 * yyyyMMddTHHmmss. Hour, minute, month, day and year are read from fixed character positions. They
 * are rebuilt as text, parsed with SimpleDateFormat in the default time zone, shifted by the
 * duration and formatted again.
 */
package com.quanonix.atparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class Cmoto_v3m_cal_enddatetime extends CombineProcessor {

	public Cmoto_v3m_cal_enddatetime() {
	}

	// start time (HH:mm), start date (MM-dd-yyyy) and duration in minutes -> end date time
	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 3)
			return false;

		
		String time = fields.get(0);
		if(time.length() < 5)
			return false;
		Integer hour = Integer.valueOf(time.substring(0, 2));
		Integer minute = Integer.valueOf(time.substring(3, 5));

		
		String date = fields.get(1);
		if(date.length() < 10)
			return false;
		Integer month = Integer.valueOf(date.substring(0, 2));
		Integer day   = Integer.valueOf(date.substring(3, 5));
		Integer year  = Integer.valueOf(date.substring(6, 10));

		// This fallback, the start time with no duration added, is emitted only if parsing fails.
		String dateTime = String.format("%04d%02d%02dT%02d%02d00", year, month, day, hour, minute);

		try{
			String incaldatetime = String.format("%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minute);
			SimpleDateFormat todfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = todfs.parse(incaldatetime);
			// For example, a start of 10:30 with duration 90 gives 12:00; a shift past midnight
			// rolls the date forward, and a non-numeric duration throws an uncaught
			// NumberFormatException.
			dt.setTime(dt.getTime() + Long.valueOf(fields.get(2)) * 60 * 1000);
			dateTime = todfs.format(dt);
			dateTime = dateTime.replace("-", "").replace(":", "").replace(" ", "T");
		}catch(ParseException e) {
			e.printStackTrace();
		}

		FieldValue entry = new FieldValue(dateTime);
		items.add(entry);

		return true;
	}
}
