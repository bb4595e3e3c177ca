/*
 * Manages a SQLite database file named state, version 1, holding one table of the same name. In
 * that table the row with _id 1 carries five integer flags, a state text and a result code.
 * onCreate builds the table and seeds row 1. insertState appends whole rows, while updateField and
 * updateState rewrite only row 1. hasTable tells whether the table yields any row. Each method
 * obtains its own writable database, so callers never open one first.
 */
package com.quanonix.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanonix.log.Logger;

/**
 * This class helps open.create,and upgrade the database ﬁle
 * 
 * 
 */
public class StateDbHelper extends SQLiteOpenHelper {


    public StateDbHelper(Context context ) {
		// SQLiteOpenHelper compares this version 1 against the stored one and runs onCreate when
		// the database is first created.
		super(context, "state", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns phonebook through state are declared without a type, so SQLite gives them no
		// affinity and keeps values as given; only resultcode is integer not null.
		String sql = "create table state(" +
                    StateContract.idColumn
				    + " integer primary key autoincrement not null,"
				    + "phonebook,calendar,sms,bookmark,task,state,resultcode integer not null" + ")";
		db.execSQL(sql);
		// Row 1, the one that updateState and updateField change, exists once the table does.
		db.execSQL("insert into state(phonebook,calendar,sms,bookmark,task,state,resultcode) values(?,?,?,?,?,?,?)",
				new Object[] { 1, 1, 1, 1, 1, "over", 0 });
	}

    /**
     * Appends a complete row with every column set, action going into the state column; the
     * autoincrement key gives it a fresh _id rather than replacing row 1.
     */
    public void insertState(int phoneBook, int calendar, int sms, int bookMark, int task, String action, int resultCode) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("phonebook", phoneBook);
        values.put("calendar", calendar);
        values.put("sms", sms);
        values.put("bookmark", bookMark);
        values.put("task", task);
        values.put("state", action);
        values.put("resultcode", resultCode);

        db.insert("state", "", values);

    }

    /**
     * position is used directly as the column name; updateField("sms", 0) sets sms to 0 in row 1
     * only, and changes nothing if row 1 is absent.
     */
    public void updateField(String position, int availability){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(position, availability);
        // The id is bound through the ? placeholder, and every update in this class targets row 1.
        String selection = "_id=?";
        String[] selectionArgs = {"1"};

        db.update("state", values, selection,selectionArgs);
    }

    /**
     * Reads from the named table and returns true only if at least one row comes back. An empty
     * table gives false, and so does a query that throws, because the exception is caught. The
     * finally block closes the cursor in both cases.
     */
    public boolean hasTable(String tblName){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        boolean has = false;
        String sql = "select * from " + tblName;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) has = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        Logger.debug("DB", "" + has);
        return has;
    }

    // a value of 10 leaves the matching column unchanged
    public void updateState(int phoneBook, int calendar, int sms, int bookMark, int task, String action, int resultCode){
        // Builds a partial update for row 1; updateState(10, 10, 0, 10, 10, null, 3) writes only
        // sms=0 and resultcode=3.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        if(phoneBook != 10){
            values.put("phonebook", phoneBook);
        }
        if(calendar != 10) {
            values.put("calendar", calendar);
        }
        if(sms != 10) {
            values.put("sms", sms);
        }
        if(bookMark != 10) {
            values.put("bookmark", bookMark);
        }
        if(task != 10) {
            values.put("task", task);
        }
        if(action != null) {
            values.put("state", action);
        }
        // resultcode has no skip value, so every call overwrites it.
        values.put("resultcode", resultCode);

        String selection = "_id=?";
        String[] selectionArgs = {"1"};

        db.update("state", values, selection, selectionArgs);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}

}
