package com.quanonix.calendar;

import android.content.Context;

import java.util.ArrayList;

import com.quanonix.data.FieldSet;
import com.quanonix.data.ItemSerializer;

/**
 * The storage handler of one data type, as the writer thread and the OBEX server use it: 0
 * contacts, 1 calendar, 2 SMS, 3 bookmarks, 4 photos, 6 tasks, 7 settings, 8 alarms, 1000 this
 * device's description.
 */
public class ItemProvider {

	private final Context context;
	private final BaseSyncSource source;

	public ItemProvider(Context context, int type) {
		this.context = context;
		switch (type) {
		case 0: source = new PhonebookWriter(context); break;
		case 1: source = new CalendarEventSync(context); break;
		case 2: source = new SmsStorage(context); break;
		case 3: source = new BookmarkSync(context); break;
		case 4: source = new FileCounter(context); break;
		case 6: source = new HtcTaskAdapter(context); break;
		case 7: source = new PhoneSettingsSync(context); break;
		case 8: source = new AlarmSync(context); break;
		case 1000: source = new DeviceInfoCollector(context); break;
		default: source = null;
		}
	}

	/** The target account: the package and service names the handler reported for its module. */
	public void setServiceInfo(String packageName, String serviceName) {
		source.setAccount(packageName, serviceName);
	}

	/**
	 * Stores one item. A set with a name stands for the record serialized under that name; the
	 * contacts writer reloads it itself and batches, and only it needs the final null item that
	 * flushes its batch.
	 */
	public int write(int type, FieldSet set, boolean last) {
		if (type != 0) {
			if (set == null)
				return 0;
			if (set.name.length() > 0)
				set = ItemSerializer.readFieldSet(context, set.name);
		}
		return source.process(set, last);
	}

	/** The URIs of the rows written so far. */
	public ArrayList getWrittenUris() {
		return source.items;
	}

	public BaseSyncSource getSource() {
		return source;
	}
}
