package providers;

/** Stands in for HTC's alarm clock provider (authority com.htc.android.alarmclock). */
public class AlarmClockProvider extends TableProvider {
	public AlarmClockProvider() {
		super("CREATE TABLE alarm (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER,"
				+ " alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, snoozed INTEGER)");
	}
}
