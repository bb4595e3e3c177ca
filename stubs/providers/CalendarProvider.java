package providers;

/** Stands in for the system calendar provider (authority com.android.calendar). */
public class CalendarProvider extends TableProvider {
	public CalendarProvider() {
		super("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, name TEXT,"
				+ " calendar_displayName TEXT, visible INTEGER, calendar_access_level INTEGER, calendar_color INTEGER,"
				+ " calendar_timezone TEXT, sync_events INTEGER, ownerAccount TEXT, cal_sync1 TEXT, cal_sync2 TEXT,"
				+ " cal_sync3 TEXT, url TEXT, deleted INTEGER DEFAULT 0)",
			"CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER, hasAlarm INTEGER DEFAULT 0,"
				+ " rrule TEXT, eventTimezone TEXT, availability INTEGER, visibility INTEGER, transparency INTEGER,"
				+ " hasAttendeeData INTEGER, hasExtendedProperties INTEGER, deleted INTEGER DEFAULT 0, dirty INTEGER)",
			"CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
	}
}
