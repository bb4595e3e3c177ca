package com.quanonix.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

class CalendarEvents {
	static final Uri eventsUri = CalendarContract.Events.CONTENT_URI;
}
