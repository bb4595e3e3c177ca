package com.quanonix.calendar;

import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

/** Provider column names and content URIs used by the handlers. */
class AccountKeys {

	static String accountNameColumn() { return Calendars.ACCOUNT_NAME; }
	static String accountTypeColumn() { return Calendars.ACCOUNT_TYPE; }
	static String deletedColumn() { return Events.DELETED; }
	static String dirtyColumn() { return Events.DIRTY; }
	static String displayNameColumn() { return Calendars.CALENDAR_DISPLAY_NAME; }
	static String visibleColumn() { return Calendars.VISIBLE; }
	static String accessLevelColumn() { return Calendars.CALENDAR_ACCESS_LEVEL; }
	static String colorColumn() { return Calendars.CALENDAR_COLOR; }
	static String timezoneColumn() { return Calendars.CALENDAR_TIME_ZONE; }

	/** 2: the browser's bookmarks; null for any other kind. */
	static Uri getUri(int kind) {
		return kind == 2 ? Uri.parse("content://browser/bookmarks") : null;
	}
}
