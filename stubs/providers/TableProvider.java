package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Base of the stand-ins for system content providers that the test runtime lacks: tables in an
 * in-memory SQLite database, addressed as content://authority/table and .../table/id. The
 * inherited applyBatch applies the operations in order, back references included.
 */
public abstract class TableProvider extends ContentProvider {

	protected SQLiteDatabase db;
	private final String[] schema;

	protected TableProvider(String... schema) {
		this.schema = schema;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema)
			db.execSQL(sql);
		return true;
	}

	/** The table a URI names: its first path segment. */
	protected String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	/** The row id a URI names (.../table/id), or null. */
	protected static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return uri.getPathSegments().size() > 1 && last.matches("\\d+") ? last : null;
	}

	/** Adds "column = value" to a selection, the value as a parameter. */
	protected static String and(String selection, String column) {
		return column + " = ?" + (selection == null ? "" : " and (" + selection + ")");
	}

	protected static String[] with(String[] args, String value) {
		String[] all = new String[(args == null ? 0 : args.length) + 1];
		all[0] = value;
		if (args != null)
			System.arraycopy(args, 0, all, 1, args.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String id = rowId(uri);
		if (id != null)
			return db.query(table(uri), projection, and(selection, "_id"), with(args, id), null, null, order);
		return db.query(table(uri), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String id = rowId(uri);
		if (id != null)
			return db.update(table(uri), values, and(selection, "_id"), with(args, id));
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String id = rowId(uri);
		if (id != null)
			return db.delete(table(uri), and(selection, "_id"), with(args, id));
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
