package com.quanonix.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

/**
 * The SMS handler (type 2). Keys, as SmsReader exports them: 1 read, 2 type (1 inbox, 2 sent,
 * 3 draft), 3 address(es, ';'-joined), 5 date, 7 body, 8 locked. Key 10000 holds such a record
 * as JSON (date in milliseconds); the typed fields of the phone parsers carry the unread status
 * in 1 (1 = unread), the box in 2 (1 received, 2 stored unsent, 3 stored sent), the address in 3
 * or in its children, and the date as yyyyMMddTHHmmss.
 */
public class SmsStorage extends BaseSyncSource {

	private SmsReader reader = null;

	public SmsStorage(Context context) {
		super(context);
	}

	@Override
	public int process(FieldSet fs, boolean last) {
		if (fs == null)
			return 1;
		ContentValues values = new ContentValues();
		try {
			ArrayList<Field> json = fs.getFields(10000);
			if (json != null) {
				JSONObject o = new JSONObject(json.get(0).value);
				values.put(Telephony.Sms.READ, o.optString("1", "1"));
				values.put(Telephony.Sms.TYPE, o.optString("2", "1"));
				values.put(Telephony.Sms.ADDRESS, o.optString("3"));
				values.put(Telephony.Sms.DATE, o.optString("5", String.valueOf(System.currentTimeMillis())));
				values.put(Telephony.Sms.BODY, o.optString("7"));
				values.put(Telephony.Sms.LOCKED, o.optString("8", "0"));
			} else {
				values.put(Telephony.Sms.READ, "1".equals(first(fs, 1)) ? 0 : 1);
				String box = first(fs, 2);
				values.put(Telephony.Sms.TYPE, box == null ? "1" : box.equals("2") ? "3" : box.equals("3") ? "2" : box);
				values.put(Telephony.Sms.ADDRESS, address(fs));
				String date = first(fs, 5);
				values.put(Telephony.Sms.DATE, date == null ? System.currentTimeMillis() : date.matches("\\d{9,}")
						? Long.parseLong(date) : new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(date).getTime());
				values.put(Telephony.Sms.BODY, first(fs, 7));
				values.put(Telephony.Sms.LOCKED, first(fs, 8) != null ? first(fs, 8) : "0");
			}
			Uri uri = resolver.insert(Telephony.Sms.CONTENT_URI, values);
			if (uri == null)
				return 20019;
			items.add(uri);
			return 0;
		} catch (Exception e) {
			Logger.logException("G2Sms", "addnewItem Exception", e);
			return 1;
		}
	}

	private static String first(FieldSet fs, int type) {
		ArrayList<Field> list = fs.getFields(type);
		return list == null || list.isEmpty() ? null : list.get(0).value;
	}

	/** Field 3's value, or else the values of its children joined by ';'. */
	private static String address(FieldSet fs) {
		ArrayList<Field> list = fs.getFields(3);
		if (list == null || list.isEmpty())
			return "";
		Field field = list.get(0);
		if (field.value != null && field.value.length() > 0)
			return field.value;
		StringBuilder s = new StringBuilder();
		for (Field child : field.children) {
			if (s.length() > 0)
				s.append(';');
			s.append(child.value);
		}
		return s.toString();
	}

	private int count(Uri uri) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { "_id" }, null, null, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			Logger.logException("G2Sms", "getSmsCount Exception", e);
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public int countAll() {
		return count(Telephony.Sms.CONTENT_URI);
	}

	/** The messages the reader exports: inbox, sent and draft. */
	@Override
	public int getItemCount() {
		return count(InboxFolder.CONTENT_URI) + count(SentFolder.CONTENT_URI) + count(DraftFolder.CONTENT_URI);
	}

	/** Deletes all messages. */
	@Override
	public int countChanges() {
		try {
			resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
			return 0;
		} catch (Exception e) {
			Logger.logException("G2Sms", "DeleteAllSms Exception", e);
			return 1;
		}
	}

	@Override
	public int getFlags() {
		reader = new SmsReader(this);
		return reader.reset();
	}

	@Override
	public int init(JSONObject record) {
		return reader.load(record);
	}

	@Override
	public int getVersion() {
		return reader.close();
	}
}
