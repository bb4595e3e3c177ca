package com.quanonix.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

import com.quanonix.log.Logger;

/**
 * Reads the tasks of the adapter's account, one per init call, as the JSON HtcTaskAdapter takes
 * in field 5500: the TodoTask columns as strings (ReminderSet as a number), plus "TaskAlert"
 * and "Place" objects. Order of use: getFlags, init repeatedly, getVersion.
 */
class HtcTaskSyncer {

	private final HtcTaskAdapter owner;
	private final Context context;
	private Cursor cursor = null;

	HtcTaskSyncer(HtcTaskAdapter owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	/** Opens the cursor over the account's tasks; 1 when there is no account or on error. */
	int getFlags() {
		ArrayList ids = owner.accountIds;
		if (ids.isEmpty())
			return 1;
		String where = "";
		String[] args = new String[ids.size()];
		for (int i = 0; i < args.length; i++) {
			where += (i > 0 ? " or " : "") + "AccountId=?";
			args[i] = String.valueOf(ids.get(i));
		}
		try {
			cursor = owner.resolver.query(HtcTaskAdapter.todoTaskUri, null, "(" + where + ") and IsDeleted = 0", args, "_id");
			return cursor == null ? 1 : 0;
		} catch (Exception e) {
			Logger.logException("G2Task", "open task cursor failed", e);
			return 1;
		}
	}

	/** Fills json with the next task and returns 0; past the last task json stays empty. */
	int init(JSONObject json) {
		if (cursor == null || !cursor.moveToNext())
			return 0;
		try {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String name = cursor.getColumnName(i);
				if (!cursor.isNull(i) && !name.equals("_id") && !name.equals("AccountId") && !name.equals("TaskListId") && !name.equals("PlaceId"))
					json.put(name, cursor.getString(i));
			}
			json.put("ReminderSet", cursor.getInt(cursor.getColumnIndexOrThrow("ReminderSet")));
			long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			JSONObject alert = readRow(HtcTaskAdapter.taskAlertUri, "task_Id=?", String.valueOf(id));
			if (alert != null)
				json.put("TaskAlert", alert);
			int place = cursor.getColumnIndexOrThrow("PlaceId");
			if (!cursor.isNull(place)) {
				JSONObject row = readRow(ContentUris.withAppendedId(HtcTaskAdapter.placeUri, cursor.getLong(place)), null, null);
				if (row != null)
					json.put("Place", row);
			}
			return 0;
		} catch (Exception e) {
			Logger.logException("G2Task", "read task failed", e);
			return 1;
		}
	}

	/** The first matching row without its ids, or null when there is none. */
	private JSONObject readRow(android.net.Uri uri, String where, String arg) throws Exception {
		Cursor c = owner.resolver.query(uri, null, where, arg == null ? null : new String[] { arg }, null);
		try {
			if (c == null || !c.moveToFirst())
				return null;
			JSONObject row = new JSONObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				String name = c.getColumnName(i);
				if (!c.isNull(i) && !name.equals("_id") && !name.equals("task_Id") && !name.equals("last_update"))
					row.put(name, c.getString(i));
			}
			return row;
		} finally {
			if (c != null)
				c.close();
		}
	}

	int getVersion() {
		if (cursor != null)
			cursor.close();
		cursor = null;
		return 0;
	}
}
