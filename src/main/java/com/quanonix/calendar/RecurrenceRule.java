package com.quanonix.calendar;

import android.text.format.Time;

/**
 * The parts of a recurrence, written out as RFC 5545 RRULE text by toString(). Days are masks:
 * 0x10000 for Sunday up to 0x400000 for Saturday; a non-zero byDayNum[i] puts the week number
 * in front of the day (e.g. "2TU").
 */
class RecurrenceRule {

	private static final String[] FREQUENCIES = { null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	Time startTime;
	int frequency;
	String until;
	int count;
	int interval;
	int weekStartMask;
	int[] byDayNum;
	int[] byDayMask;
	int byDayCount;
	int[] byMonthDay;
	int byMonthDayCount;
	int[] byMonth;
	int byMonthCount;

	void setStartTime(Time start) {
		startTime = start;
	}

	/** Time.weekDay (0 = Sunday) to its day mask. */
	static int weekdayToMask(int weekDay) {
		return 0x10000 << weekDay;
	}

	private static String dayName(int mask) {
		return DAYS[Integer.numberOfTrailingZeros(mask) - 16];
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("FREQ=").append(FREQUENCIES[frequency]);
		if (until != null && until.length() > 0)
			s.append(";UNTIL=").append(until);
		if (count != 0)
			s.append(";COUNT=").append(count);
		if (interval != 0)
			s.append(";INTERVAL=").append(interval);
		if (weekStartMask != 0)
			s.append(";WKST=").append(dayName(weekStartMask));
		if (byDayCount > 0) {
			s.append(";BYDAY=");
			for (int i = 0; i < byDayCount; i++) {
				if (i > 0)
					s.append(',');
				if (byDayNum[i] != 0)
					s.append(byDayNum[i]);
				s.append(dayName(byDayMask[i]));
			}
		}
		appendList(s, ";BYMONTHDAY=", byMonthDay, byMonthDayCount);
		appendList(s, ";BYMONTH=", byMonth, byMonthCount);
		return s.toString();
	}

	private static void appendList(StringBuilder s, String name, int[] values, int n) {
		for (int i = 0; i < n; i++)
			s.append(i == 0 ? name : ",").append(values[i]);
	}
}
