/*
 * Reads non-deleted calendar events one per call into a JSONObject that the caller supplies, in
 * the same order as the bookmark reader: openCursor, then readInto repeatedly, then closeCursor.
 * openCursor limits the query to events whose calendars have a fixed account type. readOneCalendar
 * copies a fixed list of event columns as strings. For events flagged with an alarm, it queries
 * the reminders table for the minutes value. The finished flag persists across calls and ends
 * reading once the cursor runs out.
 */
package com.quanonix.calendar;

import android.database.Cursor;

import com.quanonix.log.Logger;

import org.json.JSONObject;

class CalendarReader {

    /**
     * Supplies the content resolver used for both the events query and the reminder lookups.
     */
    final CalendarEventSync table;

    private JSONObject result = null;
    private Cursor cursor = null;
    private boolean finished = false;

    CalendarReader(CalendarEventSync table) {
        this.table = table;
    }

    public int openCursor()
    {
        int err = 0;
        try
        {
            String clause;

            // The subquery keeps only calendars whose account-type column equals the literal; the
            // deleted = 0 condition is appended when querying.
            clause = "calendar_id in (select _id from Calendars where "+ AccountKeys.accountTypeColumn()+" = 'com.htc.pcsc')";
            cursor = table.resolver.query(CalendarEvents.eventsUri, null, clause + " and deleted = 0", null, null);
            cursor.moveToFirst();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            err = 1;
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
                cursor = null;
            }
        }
        return err;
    }

    /**
     * Returns 1 for a null target; otherwise it returns the error code from the read.
     */
    public int readInto(JSONObject ret)
    {
        int err = 0;
        if ( ret != null )
        {
            result = ret;
            // The read's error code is returned to the caller.
            err = readOneCalendar();
        }
        else
        {
            err = 1;
        }
        return err;
    }

    public int closeCursor()
    {
        int err = 0;
        if ( cursor != null && !cursor.isClosed())
        {
            cursor.close();
            cursor = null;
        }
        return err;
    }

    public int readOneCalendar()
    {

        int err = 0;

        try
        {
            if ( finished )
            {
                return 0;
            }
            String id = "";
            String value = "";
            int columnIndex = 0;

            // Every field is read with getString, so numeric columns such as dtstart and allDay
            // are stored as their text form.
            id = cursor.getString(columnIndex = cursor.getColumnIndex("_id"));
            result.put("_id", id);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("title"));
            result.put("title", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("deleted"));
            result.put("deleted", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("eventLocation"));
            result.put("eventLocation", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("description"));
            result.put("description", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("dtend"));
            result.put("dtend", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("dtstart"));
            result.put("dtstart", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("duration"));
            result.put("duration", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("hasAlarm"));
            result.put("hasAlarm", value);

            // If hasAlarm is null this call throws, so the remaining fields are not written and 1
            // is returned.
            if( value.equals("1") )
            {
                String [] whereParams = {id};
                String[] projection = new String[]{ "minutes" };
                // Reminders are matched by this event's id; only the first matching row is read,
                // so a single minutes value is kept.
                Cursor cur = table.resolver.query( EventReminders.remindersUri, projection, "event_id=?", whereParams, null );
                if( cur.moveToFirst() ) {
                    String columns[] = cur.getColumnNames();
                    for( int i=0;i<columns.length;i++ ) {
                        String cvalue = cur.getString(columnIndex = cur.getColumnIndex( columns[i] ));
                        // Null minutes values are skipped, leaving the key absent from the result.
                        if( cvalue != null && columns[i].equals("minutes") )
                            result.put("minutes", cvalue);
                    }
                }
                cur.close();
            }

            value = cursor.getString(columnIndex = cursor.getColumnIndex("rrule"));
            result.put("rrule", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("eventTimezone"));
            result.put("eventTimezone", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("allDay"));
            result.put("allDay", value);

            value = cursor.getString(columnIndex = cursor.getColumnIndex("availability"));
            result.put("availability", value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            err = 1;
        }
        finally
        {
            // The cursor advances even when the read threw, so a failing event is not retried.
            if( cursor.moveToNext() == false )
            {
                finished = true;
            }
        }

        // Not reached on the early return for a finished cursor, which leaves the try block before
        // this trace.
        Logger.trace("G2Calendar", "Out readOneCalendar()");
        return err;
    }
}
