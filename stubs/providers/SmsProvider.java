package providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the telephony provider's SMS side: authority sms (content://sms, its folders
 * inbox/sent/draft by message type, and single messages) and authority mms-sms
 * (conversations/<thread>/recipients and canonical-addresses). Register one instance under both.
 * A message gets the thread of its address, created on first use.
 */
public class SmsProvider extends TableProvider {

	private static final String[] FOLDERS = { "", "inbox", "sent", "draft" };

	public SmsProvider() {
		super("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, body TEXT,"
				+ " read INTEGER DEFAULT 0, type INTEGER, locked INTEGER DEFAULT 0)",
			"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT)");
	}

	/** The message type of a folder URI, or null. */
	private static String folderType(Uri uri) {
		for (int i = 1; i < FOLDERS.length; i++) {
			if (uri.getPathSegments().size() > 0 && uri.getPathSegments().get(0).equals(FOLDERS[i]))
				return String.valueOf(i);
		}
		return null;
	}

	@Override
	protected String table(Uri uri) {
		if (uri.getAuthority().equals("mms-sms"))
			return uri.getPathSegments().get(0).equals("conversations") ? "threads" : "canonical_addresses";
		return "sms";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (table(uri).equals("threads"))
			return db.query("threads", projection, "_id = ?", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		String type = folderType(uri);
		if (type != null)
			return db.query("sms", projection, and(selection, "type"), with(args, type), null, null, order);
		return super.query(uri, projection, selection, args, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String type = folderType(uri);
		if (type != null)
			values.put("type", type);
		String address = values.getAsString("address");
		if (address != null && address.length() > 0)
			values.put("thread_id", threadOf(address));
		long id = db.insert("sms", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	private long threadOf(String address) {
		long addressId = idOf("canonical_addresses", "address", address);
		return idOf("threads", "recipient_ids", String.valueOf(addressId));
	}

	private long idOf(String table, String column, String value) {
		Cursor c = db.query(table, new String[] { "_id" }, column + " = ?", new String[] { value }, null, null, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues row = new ContentValues();
		row.put(column, value);
		return db.insert(table, null, row);
	}
}
