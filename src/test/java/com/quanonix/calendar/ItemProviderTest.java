package com.quanonix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.ItemSerializer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import providers.AlarmClockProvider;
import providers.BrowserProvider;
import providers.CalendarProvider;
import providers.ContactsProvider;
import providers.SmsProvider;
import providers.TaskProvider;

/**
 * Each data type as the writer thread stores it (write(type, set, last), the set handed over as a
 * serialized file as the parser thread does) and as the OBEX server serves it (getSource():
 * open, count, read each item as JSON, close).
 */
@RunWith(RobolectricTestRunner.class)
public class ItemProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Before
	public void installProviders() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ShadowContentResolver.registerProviderInternal("mms-sms", Robolectric.setupContentProvider(SmsProvider.class, "sms"));
		Robolectric.setupContentProvider(BrowserProvider.class, "browser");
		Robolectric.setupContentProvider(AlarmClockProvider.class, "com.htc.android.alarmclock");
		Robolectric.setupContentProvider(TaskProvider.class, "com.htc.task.dm");
	}

	/** As ParseThread hands a parsed item on: serialized, named by its file. */
	private FieldSet handOver(FieldSet set) {
		FieldSet pair = new FieldSet();
		pair.name = ItemSerializer.writeFieldSet(context, set);
		return pair;
	}

	private static FieldSet set(Object... typeValue) {
		FieldSet set = new FieldSet();
		for (int i = 0; i < typeValue.length; i += 2)
			set.addStringField((Integer) typeValue[i], (String) typeValue[i + 1]);
		return set;
	}

	private static FieldSet json(JSONObject o) {
		return set(10000, o.toString());
	}

	/** As FdbtObexServer serves a type: open, count, read until an empty object, close. */
	private static ArrayList<JSONObject> serve(ItemProvider provider, int expectedCount) {
		BaseSyncSource source = provider.getSource();
		assertEquals(0, source.getFlags());
		assertEquals(expectedCount, source.getItemCount());
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i <= expectedCount; i++) {
			JSONObject json = new JSONObject();
			assertEquals(0, source.init(json));
			if (json.length() == 0)
				break;
			items.add(json);
		}
		source.getVersion();
		assertEquals(expectedCount, items.size());
		return items;
	}

	private int rows(String uri, String where) {
		Cursor c = resolver.query(Uri.parse(uri), null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void contactsAreWrittenInBatchesAndServedAsJson() throws Exception {
		ItemProvider provider = new ItemProvider(context, 0);
		FieldSet contact = set(1, "Ada", 2, "Lovelace", 104, "5550101", 1000, "ada@example.com", 2002, "");
		Field address = new Field(5100, "");
		address.addChild(new Field(2002, "1 Main St"));
		address.addChild(new Field(2004, "London"));
		contact.addField(address);
		assertEquals(0, provider.write(0, handOver(contact), false));
		assertEquals(20004, provider.write(0, set(9006, "x"), false));
		assertEquals("nothing is stored before the flush", 0, rows("content://com.android.contacts/raw_contacts", null));
		assertEquals(0, provider.write(0, null, true));
		assertTrue(PhonebookWriter.completed);
		assertEquals(1, rows("content://com.android.contacts/raw_contacts", "account_type = 'com.htc.android.pcsc'"));
		assertTrue(provider.getWrittenUris().size() >= 4);

		JSONObject served = serve(provider, 1).get(0);
		assertEquals("Ada", served.getJSONArray("structuredname").getJSONObject(0).getString("data2"));
		assertEquals("5550101", served.getJSONArray("number").getJSONObject(0).getString("data1"));
		assertEquals("London", served.getJSONArray("structuredpostal").getJSONObject(0).getString("data7"));

		// What the server sends is what the writer takes on the new phone.
		ItemProvider again = new ItemProvider(context, 0);
		assertEquals(0, again.write(0, json(served), true));
		assertEquals(2, rows("content://com.android.contacts/data", "mimetype = 'vnd.android.cursor.item/phone_v2' and data1 = '5550101'"));
	}
}
