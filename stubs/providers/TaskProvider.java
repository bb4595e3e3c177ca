package providers;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Stands in for HTC's task provider (authority com.htc.task.dm) with its default account
 * "com.htc.task" and task list. Every new task gets its alert row, which the writer updates.
 */
public class TaskProvider extends TableProvider {
	public TaskProvider() {
		super("CREATE TABLE TaskSource (_id INTEGER PRIMARY KEY, AccountType TEXT)",
			"CREATE TABLE Account (_id INTEGER PRIMARY KEY, accountName TEXT, accountType TEXT, TaskSourceName TEXT,"
				+ " TaskSourceId INTEGER)",
			"CREATE TABLE TaskList (_id INTEGER PRIMARY KEY, AccountId INTEGER, ListName TEXT)",
			"CREATE TABLE TodoTask (_id INTEGER PRIMARY KEY, AccountId INTEGER, TaskListId INTEGER, Title TEXT,"
				+ " Description TEXT, DueDate INTEGER, UTCDueDate INTEGER, DueTimeSet INTEGER, Complete INTEGER,"
				+ " priority INTEGER, ReminderSet INTEGER DEFAULT 0, ReminderTime INTEGER, Recurrence TEXT,"
				+ " _recur_start_date INTEGER, PlaceId INTEGER, IsDeleted INTEGER DEFAULT 0)",
			"CREATE TABLE TaskAlert (_id INTEGER PRIMARY KEY, task_Id INTEGER, taskTitle TEXT, duedate INTEGER,"
				+ " alarmTime INTEGER, reminderSet INTEGER, reminderTime INTEGER, reminderTimer INTEGER)",
			"CREATE TABLE Place (Address TEXT, Latitude TEXT, Longitude TEXT, POI TEXT, _id INTEGER PRIMARY KEY,"
				+ " last_update INTEGER)",
			"CREATE TABLE Attendee (_id INTEGER PRIMARY KEY, task_Id INTEGER)",
			"INSERT INTO TaskSource (_id, AccountType) VALUES (1, 'com.htc.task')",
			"INSERT INTO Account VALUES (1, 'My task', 'com.htc.task', 'My task', 1)",
			"INSERT INTO TaskList VALUES (1, 1, 'List 1')");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = super.insert(uri, values);
		if (row != null && table(uri).equals("TodoTask")) {
			ContentValues alert = new ContentValues();
			alert.put("task_Id", row.getLastPathSegment());
			db.insert("TaskAlert", null, alert);
		}
		return row;
	}
}
