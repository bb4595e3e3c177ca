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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import providers.StandInProviders;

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
		StandInProviders.install();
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

	/** As FdbtObexServer serves a type to a client that asks for the count it was sent. */
	private static ArrayList<JSONObject> serve(ItemProvider provider, int expectedCount) {
		BaseSyncSource source = provider.getSource();
		assertEquals(0, source.getFlags());
		assertEquals(expectedCount, source.getItemCount());
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < expectedCount; i++) {
			JSONObject json = new JSONObject();
			assertEquals(0, source.init(json));
			assertTrue(json.length() > 0);
			items.add(json);
		}
		source.getVersion();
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
		FieldSet contact = set(1, "Ada", 2, "Lovelace", 104, "5550101", 1000, "ada@example.com", 2002, "", 2020, "Flat 2");
		Field address = new Field(5100, "");
		address.addChild(new Field(2002, "1 Main St"));
		address.addChild(new Field(2004, "London"));
		contact.addField(address);
		assertEquals("unmatched fields folded into the note", 20034, provider.write(0, handOver(contact), false));
		assertEquals(20004, provider.write(0, set(9006, "x"), false));
		assertEquals("nothing is stored before the flush", 0, rows("content://com.android.contacts/raw_contacts", null));
		assertEquals(0, provider.write(0, null, true));
		assertTrue(PhonebookWriter.completed);
		assertEquals(1, rows("content://com.android.contacts/raw_contacts", "account_type = 'com.htc.android.pcsc'"));
		assertTrue(provider.getWrittenUris().size() >= 4);
		assertEquals("a labelled line in the note, none for the empty field", 1,
				rows("content://com.android.contacts/data", "mimetype = 'vnd.android.cursor.item/note' and data1 = 'Address line 2 : Flat 2'"));

		JSONObject served = serve(provider, 1).get(0);
		assertEquals("Ada", served.getJSONArray("structuredname").getJSONObject(0).getString("data2"));
		assertEquals("5550101", served.getJSONArray("number").getJSONObject(0).getString("data1"));
		assertEquals("London", served.getJSONArray("structuredpostal").getJSONObject(0).getString("data7"));

		// What the server sends is what the writer takes on the new phone.
		ItemProvider again = new ItemProvider(context, 0);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(720, 720, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		served.put("data15", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT));
		assertEquals(0, again.write(0, json(served), true));
		assertEquals(2, rows("content://com.android.contacts/data", "mimetype = 'vnd.android.cursor.item/phone_v2' and data1 = '5550101'"));
		assertEquals(1, rows("content://com.android.contacts/data", "mimetype = 'vnd.android.cursor.item/photo' and data15 is not null"));
	}

	/** A number without a label, as the reader serves one (a null label leaves the key out), gets none. */
	@Test
	public void aNumberWithoutALabelTakesNoneFromTheNumberBeforeIt() throws Exception {
		JSONObject contact = new JSONObject().put("number", new org.json.JSONArray()
				.put(new JSONObject().put("data1", "5550101").put("data2", 0).put("data3", "Boat"))
				.put(new JSONObject().put("data1", "5550102").put("data2", 2)));
		assertEquals(0, new ItemProvider(context, 0).write(0, json(contact), true));
		assertEquals(1, rows("content://com.android.contacts/data", "data3 = 'Boat'"));
	}

	@Test
	public void eventsAreWrittenToTheSyncCalendarAndServedAsJson() throws Exception {
		ItemProvider provider = new ItemProvider(context, 1);
		provider.setServiceInfo("com.htc.pcsc", "PC Sync");
		FieldSet event = set(1, "0", 11, "Review", 101, "20240105T090000Z", 102, "20240105T100000Z");
		Field alarm = new Field(201, "1");
		alarm.addChild(new Field(230, "15"));
		event.addField(alarm);
		Field weekly = new Field(211, "2");
		weekly.addChild(new Field(212, "2"));
		event.addField(weekly);
		assertEquals(0, provider.write(1, handOver(event), false));
		assertEquals("a task is no event", 20004, provider.write(1, set(1, "1", 11, "Todo"), false));
		FieldSet noPlace = set(1, "0", 11, "Lunch", 101, "20240105T120000Z");
		noPlace.fieldsByType.put(13, new ArrayList<Field>());
		assertEquals("a type without a field fails the item", 20019, provider.write(1, noPlace, false));
		assertEquals(0, provider.write(1, null, true));
		Cursor c = resolver.query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=MO", c.getString(c.getColumnIndex("rrule")));
		c.close();
		assertEquals(1, rows("content://com.android.calendar/reminders", "minutes = 15"));

		JSONObject served = serve(provider, 1).get(0);
		assertEquals("Review", served.getString("title"));
		assertEquals("15", served.getString("minutes"));
		assertEquals(0, provider.write(1, json(served), false));
		assertEquals(2, rows("content://com.android.calendar/events", "rrule = 'FREQ=WEEKLY;WKST=SU;BYDAY=MO'"));
	}

	@Test
	public void messagesAreWrittenIntoTheirFoldersAndServedAsJson() throws Exception {
		ItemProvider provider = new ItemProvider(context, 2);
		FieldSet sms = set(1, "1", 2, "1", 5, "20240105T090000", 7, "Hello");
		Field to = new Field(3, "");
		to.addChild(new Field(3, "5550101"));
		to.addChild(new Field(3, "5550102"));
		sms.addField(to);
		assertEquals(0, provider.write(2, handOver(sms), false));
		JSONObject sent = new JSONObject().put("1", "1").put("2", "2").put("3", "5550103").put("5", "1700000000000").put("7", "Hi").put("8", "0");
		assertEquals(0, provider.write(2, json(sent), false));
		assertEquals(0, provider.write(2, null, true));
		assertEquals(2, provider.getWrittenUris().size());
		assertEquals(1, rows("content://sms/inbox", "read = 0 and address = '5550101;5550102'"));

		// A draft without an address is served with its conversation's recipients.
		resolver.insert(Uri.parse("content://sms/draft"), new android.content.ContentValues());
		resolver.update(Uri.parse("content://sms/draft"), threadOf("5550103"), null, null);
		ArrayList<JSONObject> served = serve(provider, 3);
		assertEquals("Hello", served.get(0).getString("7"));
		assertEquals("Hi", served.get(1).getString("7"));
		assertEquals("2", served.get(1).getString("2"));
		assertEquals("5550103", served.get(2).getString("3"));
	}

	private android.content.ContentValues threadOf(String address) {
		Cursor c = resolver.query(Uri.parse("content://sms/sent"), new String[] { "thread_id" }, "address = ?", new String[] { address }, null);
		c.moveToFirst();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("thread_id", c.getLong(0));
		c.close();
		return values;
	}

	@Test
	public void bookmarksAreWrittenUnderTheRootAndServedWithTheirFolders() throws Exception {
		ItemProvider provider = new ItemProvider(context, 3);
		assertEquals(0, provider.write(3, handOver(set(1, "Example", 2, "http://example.com/")), false));
		assertEquals(0, provider.write(3, null, true));
		assertEquals(1, provider.getSource().countAll());

		JSONObject served = serve(provider, 1).get(0);
		assertEquals("http://example.com/", served.getString("url"));
		assertEquals(0, provider.write(3, json(served), false));
		assertEquals(2, rows("content://browser/bookmarks", "url = 'http://example.com/' and parent = 1"));
		assertEquals(0, provider.getSource().countChanges());
		assertEquals(1, rows("content://browser/bookmarks", null));
	}

	@Test
	public void alarmsAreWrittenFromJsonAndServedBack() throws Exception {
		ItemProvider provider = new ItemProvider(context, 8);
		JSONObject alarm = new JSONObject().put("hour", "7").put("minutes", "30").put("daysofweek", "31").put("alarmtime", "0")
				.put("enabled", "1").put("vibrate", "1").put("message", "Wake up").put("alert", "").put("snoozed", "0");
		assertEquals(0, provider.write(8, handOver(json(alarm)), false));
		assertEquals("only the JSON form is taken", 1, provider.write(8, set(1, "7:30"), false));
		assertEquals("an alarm that is not stored fails", 1, provider.write(8, json(new JSONObject().put("hour", 7)), false));
		assertEquals(0, provider.write(8, null, true));
		JSONObject served = serve(provider, 1).get(0);
		assertEquals("Wake up", served.getString("message"));
		assertEquals("30", served.getString("minutes"));
	}

	@Test
	public void tasksAreWrittenWithTheirAlertAndServedAsTheJsonTheyAreWrittenFrom() throws Exception {
		ItemProvider provider = new ItemProvider(context, 6);
		provider.setServiceInfo("com.htc.task", "My task");
		FieldSet task = set(11, "Pay bills", 102, "20240105T090000Z", 206, "2");
		Field alarm = new Field(201, "1");
		alarm.addChild(new Field(230, "15"));
		task.addField(alarm);
		assertEquals(0, provider.write(6, handOver(task), false));
		assertEquals("an event is no task", 20004, provider.write(6, set(1, "0", 11, "Meeting"), false));
		assertEquals(0, provider.write(6, null, true));
		assertEquals(1, rows("content://com.htc.task.dm/TaskAlert", "reminderTimer = 900"));

		JSONObject served = serve(provider, 1).get(0);
		assertEquals("Pay bills", served.getString("Title"));
		assertEquals(1, served.getInt("ReminderSet"));
		FieldSet again = set(5500, served.toString());
		assertEquals(0, provider.write(6, again, false));
		assertEquals(2, rows("content://com.htc.task.dm/TodoTask", "Title = 'Pay bills' and priority = 2"));
		assertEquals(2, rows("content://com.htc.task.dm/TaskAlert", "reminderTimer = 900"));
	}

	@Test
	public void settingsAreServedAsOneItemAndRestoredFromIt() throws Exception {
		ItemProvider provider = new ItemProvider(context, 7);
		JSONObject served = serve(provider, 1).get(0);
		assertTrue(served.has("system") && served.has("wifimanager"));
		assertEquals(0, provider.write(7, json(served), true));
		assertEquals("an unknown section fails the restore", 1, provider.write(7, json(new JSONObject().put("x", new JSONObject())), true));
	}

	@Test
	public void deviceInfoIsServedAsOneItem() throws Exception {
		JSONObject info = serve(new ItemProvider(context, 1000), 1).get(0);
		assertEquals("android", info.getString("platform"));
	}
}
