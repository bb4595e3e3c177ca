package com.quanonix.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

class CalendarUris {
	static final Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
}
