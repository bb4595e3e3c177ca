package providers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Registers the provider stand-ins of stubs/providers under the system authorities the handlers use. */
public final class StandInProviders {
	private StandInProviders() {
	}

	public static void install() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ShadowContentResolver.registerProviderInternal("mms-sms", Robolectric.setupContentProvider(SmsProvider.class, "sms"));
		Robolectric.setupContentProvider(BrowserProvider.class, "browser");
		Robolectric.setupContentProvider(AlarmClockProvider.class, "com.htc.android.alarmclock");
		Robolectric.setupContentProvider(TaskProvider.class, "com.htc.task.dm");
	}
}
