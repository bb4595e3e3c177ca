package com.quanonix.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

class EventReminders {
	static final Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
}
