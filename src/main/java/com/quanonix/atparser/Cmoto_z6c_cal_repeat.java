/*
 * Translates a calendar repeat setting into an output code and its properties. The reminder time
 * is always added as a type 213 field. Repeat codes 1 and 2 add a type 212 weekday bit mask, and
 * codes 3 to 6 map to an output code with a type 216 flag. The mask comes from the start date's
 * weekday combined with day flags that count relative to that weekday.
 */
package com.quanonix.atparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.quanonix.publicobj.Field;

class Cmoto_z6c_cal_repeat extends CombineProcessor {

	public Cmoto_z6c_cal_repeat() {
	}

	// Builds a weekday bit mask (Sunday = 1 ... Saturday = 64) from the start date
	// and the day flags, which count relative to the weekday of the start date.
	private  int weekdayMask(String orgdate, String orgdayremain) {
		int weekdaymask = 0;
		int dayremain = Integer.parseInt(orgdayremain);

		int curweekday = 0;
		// The date is parsed as month-day-year in the default locale and zone; if parsing fails,
		// the mask stays 0 and is returned at once.
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd-yyyy");
		try {
			Date dateorg = fmt.parse(orgdate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateorg);
			curweekday = cal.get(Calendar.DAY_OF_WEEK);

			// The start date's own weekday always sets its bit, even when no flag names it.
			switch(curweekday) {
			case Calendar.SUNDAY:
				weekdaymask = 1;
				break;
			case Calendar.MONDAY:
				weekdaymask = 2;
				break;
			case Calendar.TUESDAY:
				weekdaymask = 4;
				break;
			case Calendar.WEDNESDAY:
				weekdaymask = 8;
				break;
			case Calendar.THURSDAY:
				weekdaymask = 16;
				break;
			case Calendar.FRIDAY:
				weekdaymask = 32;
				break;
			case Calendar.SATURDAY:
				weekdaymask = 64;
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return weekdaymask;
		}

		// Each pass takes the highest remaining flag: 64 means the start day, 32 one day later,
		// and so on down to 1, six days later, with results past Saturday (7) wrapping to Sunday.
		// For example, a Friday start (6) with flags 40: 32 gives Saturday (bit 64), 8 gives 9,
		// which wraps to Monday (bit 2), and with Friday's 32 the mask is 98.
		while(dayremain > 0) {
			int nextweekday = 0;
			if(dayremain >= 64) {
				dayremain -= 64;
				nextweekday += curweekday;
			} else if(dayremain >= 32) {
				dayremain -= 32;
				nextweekday += (curweekday+1);
			} else if(dayremain >= 16) {
				dayremain -= 16;
				nextweekday += (curweekday+2);
			} else if(dayremain >= 8) {
				dayremain -= 8;
				nextweekday += (curweekday+3);
			} else if(dayremain >= 4) {
				dayremain -= 4;
				nextweekday += (curweekday+4);
			} else if(dayremain >= 2) {
				dayremain -= 2;
				nextweekday += (curweekday+5);
			} else if(dayremain >= 1) {
				dayremain -= 1;
				nextweekday += (curweekday+6);
			}
			if(nextweekday > 7) {
				nextweekday -= 7;
			}

			
			switch(nextweekday) {
			case Calendar.SUNDAY:
				weekdaymask |= 1;
				break;
			case Calendar.MONDAY:
				weekdaymask |= 2;
				break;
			case Calendar.TUESDAY:
				weekdaymask |= 4;
				break;
			case Calendar.WEDNESDAY:
				weekdaymask |= 8;
				break;
			case Calendar.THURSDAY:
				weekdaymask |= 16;
				break;
			case Calendar.FRIDAY:
				weekdaymask |= 32;
				break;
			case Calendar.SATURDAY:
				weekdaymask |= 64;
				break;
			}
		}
		return weekdaymask;
	}

	@Override
	public boolean process(ArrayList<String> fields) {
		if(fields.size() < 4)
			return false;

		
		// The first field must begin with a month-day-year date; the reminder time goes unchanged
		// into the type 213 field added below.
		String orgdatetime = fields.get(0);
		Integer repeattype = Integer.parseInt(fields.get(1));
		String remaintime = fields.get(2);
		String remaincnt = fields.get(3);

		
		
		Field resultfield = null;
		String outrepeattype = "0";
		FieldValue entry = new FieldValue();

		
		resultfield = new Field(213, remaintime);
		entry.properties.add(resultfield);

		switch(repeattype) {
		case 0:	
			outrepeattype = "0";
			break;
		case 1:		
			outrepeattype = "1";

			
			// A weekly repeat gets a mask only for positive flags; flags of 0 leave the type 212
			// property out.
			int orgdayremain = Integer.valueOf(remaincnt);
			int weeklyremain = 0;
			if(orgdayremain > 0) {
				weeklyremain = weekdayMask(orgdatetime, remaincnt);
				resultfield = new Field(212, String.valueOf(weeklyremain));
				entry.properties.add(resultfield);
			}

			break;
		case 2:		
			outrepeattype = "2";
			
			// Code 2 always gets a mask, even for flags of 0, which leaves just the start day's
			// bit, or 0 if the date fails to parse.
			int otherremain = weekdayMask(orgdatetime, remaincnt);
			resultfield = new Field(212, String.valueOf(otherremain));
			entry.properties.add(resultfield);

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
