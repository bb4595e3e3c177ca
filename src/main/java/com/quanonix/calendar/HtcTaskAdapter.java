package com.quanonix.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.quanonix.R;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shared inherited state used below includes context, resolver, items, accountType and
 * accountName; every provider access goes through resolver.
 */
public class HtcTaskAdapter extends BaseSyncSource {
    //add htc con-provider
    public static final Uri accountUri   = Uri.parse("content://com.htc.task.dm/Account");
    public static final Uri taskAlertUri = Uri.parse("content://com.htc.task.dm/TaskAlert");
    public static final Uri taskListUri  = Uri.parse("content://com.htc.task.dm/TaskList");
    public static final Uri taskSourceUri= Uri.parse("content://com.htc.task.dm/TaskSource");
    public static final Uri todoTaskUri  = Uri.parse("content://com.htc.task.dm/TodoTask");
    public static final Uri placeUri     = Uri.parse("content://com.htc.task.dm/Place");
    public static final Uri attendeeUri  = Uri.parse("content://com.htc.task.dm/Attendee");

    /**
     * Only loadDefaultAccountId fills this list, with at most one id, and getItemCount joins its
     * entries into an OR filter on AccountId.
     */
    ArrayList accountIds;
    /**
     * -1 means no account has been resolved; every task row that process builds carries this value
     * as AccountId.
     */
    private int accountId;
    /**
     * -1 means no list has been resolved; written as TaskListId on every task row, and setAccount
     * resets it before looking it up again.
     */
    private int taskListId;

    /**
     * Result of detectPlaceColumns: 0 for an unrecognised Place layout, which keeps ready false; 3
     * or 6 for the two known layouts; only 6 lets JSON items carry a place.
     */
    int placeColumnMode;

    boolean hasAttendee;
    boolean hasDueTimeSet;
    /**
     * True only when TaskAlert accepts both reminderSet and reminderTime; gates every write of
     * those two alert keys.
     */
    boolean hasReminderColumns;

    private boolean ready;

    /**
     * Created by getFlags; while it is null, init and getVersion return 1.
     */
    private HtcTaskSyncer syncer;

    public HtcTaskAdapter(Context context)
    {
        // Defaults are assigned before initialize runs because initialize overwrites
        // placeColumnMode, the probe flags and the two ids, and loadDefaultAccountId needs
        // accountIds to exist.
        super(context);

        accountIds   = new ArrayList();
        accountId    = -1;
        taskListId   = -1;
        placeColumnMode = 0;
        hasAttendee     = false;
        hasDueTimeSet   = false;
        hasReminderColumns = false;

        // setAccount compares accountType with this value to decide whether to match accounts by
        // type alone or by name and type.
        accountType  = "com.htc.task";
        accountName  = "My task";
        ready        = false;

        syncer       = null;

        // A failed initialize leaves the object constructed but not ready; setAccount can still
        // resolve ids, but ready is never recomputed afterwards.
        ready = initialize();

        if (!ready)
        {
            Logger.info("G2Task", "fail in intializing object of G2Task");
        }
    }

    /**
     * Converts typed fields into task columns (values) and alert columns (alert_values). It
     * returns 20004 for an item CalendarEventSync reports as an event, 20019 when a field type has
     * no field, 1 on any exception, and 0 otherwise. Both maps are cleared first, so callers
     * always receive only this item's data.
     */
    private int buildItemValues(FieldSet fs, ContentValues values, ContentValues alert_values)
    {
        if (CalendarEventSync.isEvent(fs))
        {
            return 20004;
        }

        try
        {
            String tmp_note        = "";
            // Default title is the literal text "null", so Title is always written with a
            // non-empty string.
            String tmp_title       = "null";

            boolean alarm_available = false;
            boolean alarm_set       = false;
            int  recurrence_interval= 0;
            String recurrence_until = null;
            Time alarm_time   = null;
            Time due_date     = null;
            Time start_date   = null;
            // -1 marks that no relative alarm offset was supplied.
            long alarm_offset = -1;
            boolean priority_available = false;

            values.clear();

            values.put("AccountId", accountId);
            values.put("TaskListId", taskListId);

            alert_values.clear();

            // Times are parsed in the item's own time zone; only the due date is also parsed a
            // second time in UTC.
            String timezone = CalendarEventSync.getTimezone(fs);

            // Only the first field of each type is read. Note fields of types 16, 13 and 12 are
            // concatenated without a separator in whatever order the keys enumerate, so notes "ab"
            // and "cd" can yield "abcd" or "cdab".
            for (Enumeration e = fs.fieldsByType.keys(); e.hasMoreElements();)
            {
                Integer key = (Integer)e.nextElement();

                ArrayList array = (ArrayList)fs.fieldsByType.get(key);

                Field field = new Field();

                // An empty field list for any type aborts the whole item with 20019 before the
                // later steps run.
                if (array.size() > 0)
                {
                    field = (Field)array.get(0);
                }
                else
                {
                    Logger.warn("G2Task", "The imported item object does no have field which id is " + key.toString());
                    return 20019;
                }

                if ((key.intValue() == 16) || (key.intValue() == 13) || (key.intValue() == 12))
                {
                    // Windows line endings become single newlines so stored text uses one line
                    // separator.
                    tmp_note += field.value.replace("\r\n", "\n");
                }
                else if (key.intValue() == 11)
                {
                    tmp_title = field.value.replace("\r\n", "\n");
                    // An empty title falls back to the same "null" literal as a missing one.
                    if (tmp_title.length() <= 0)
                    {
                        tmp_title = "null";
                    }
                }
                else if (key.intValue() == 101)
                {
                    // parsed only, the value is not stored
                    parseTime(field.value, timezone);
                }
                else if (key.intValue() == 103)
                {
                    start_date = parseTime(field.value, timezone);
                    if (start_date != null)
                    {
                        // Provider times are whole seconds since the epoch; toMillis(false) / 1000
                        // truncates, so 90,500 ms becomes 90.
                        values.put("_recur_start_date", start_date.toMillis(false) / 1000);
                    }
                }
                else if (key.intValue() == 102)
                {
                    due_date = parseTime(field.value, timezone);
                    if (due_date != null)
                    {
                        values.put("DueDate", due_date.toMillis(false) / 1000);
                    }
                    // The same text parsed as UTC is stored separately as UTCDueDate, next to the
                    // zone-relative DueDate.
                    Time utc_dd = parseTime(field.value, "UTC");
                    if (utc_dd != null)
                    {
                        values.put("UTCDueDate", utc_dd.toMillis(false) / 1000);
                    }

                    if (hasDueTimeSet)
                    {
                        values.put("DueTimeSet", 1);
                    }
                }
                else if (key.intValue() == 104)
                {
                    // The parsed result is discarded; the raw text is what goes to
                    // buildRecurrenceRule below.
                    parseTime(field.value, timezone);
                    recurrence_until = field.value;
                }
                else if (key.intValue() == 208)
                {
                    recurrence_interval = field.getIntValue();
                }
                else if (key.intValue() == 202)
                {
                    // Stored as given; process later reads this key back with getAsInteger to
                    // choose between updating and inserting the alert.
                    values.put("Complete", field.value);
                }
                else if (key.intValue() == 206)
                {
                    values.put("priority", field.value);
                    priority_available = true;
                }
                else if (key.intValue() == 201)
                {
                    // An alarm counts only when the field's integer value is positive. Its first
                    // child decides the kind: type 105 carries an absolute alarm time, type 230 an
                    // offset that the code below treats as minutes before the due date.
                    if (field.getIntValue() > 0)
                    {
                        alarm_set = true;
                        values.put("ReminderSet", 1);

                        if (field.children.size() > 0)
                        {
                            Field subfield = field.children.get(0);

                            if (subfield.getType().intValue() == 105)
                            {
                                alarm_time = parseTime(subfield.value, timezone);
                                alarm_available = true;
                                alarm_set       = true;
                            }
                            else if (subfield.getType().intValue() == 230)
                            {
                                // A non-numeric offset throws NumberFormatException, which the
                                // outer catch turns into return code 1.
                                alarm_offset  = Long.parseLong(subfield.value);
                                alarm_set     = true;
                            }
                        }
                    }
                }
            }

            // A recurrence rule is built only when a start date was parsed; an empty or null rule
            // adds no column.
            if (start_date != null)
            {
                String recurrence = CalendarEventSync.buildRecurrenceRule(fs, start_date, recurrence_interval, recurrence_until);
                if ((recurrence != null) && (recurrence.length() > 0))
                {
                    values.put("Recurrence", recurrence);
                }
            }

            if (tmp_note.length() > 0)
            {
                values.put("Description", tmp_note);
            }
            values.put("Title", tmp_title);

            // Items with no priority field get priority 1.
            if (!priority_available)
            {
                values.put("priority", 1);
            }

            // With no due date but an absolute alarm, the alarm time doubles as the due date so
            // the alert and reminderTimer below have one.
            if ((due_date == null) && (alarm_time != null))
            {
                values.put("DueDate", alarm_time.toMillis(false) / 1000L);
                due_date = alarm_time;
            }

            // alert_values stays empty when no alarm was set, which makes process skip the alert
            // step entirely.
            if (alarm_set)
            {
                alert_values.put("taskTitle", tmp_title);
                if (due_date != null)
                {
                    alert_values.put("duedate", due_date.toMillis(false) / 1000L);
                }
                if (alarm_available)
                {
                    alert_values.put("alarmTime", alarm_time.toMillis(false) / 1000L);
                    if (hasReminderColumns)
                    {
                        alert_values.put("reminderSet", 1);
                        alert_values.put("reminderTime", alarm_time.toMillis(false) / 1000L);
                    }
                    values.put("ReminderTime", alarm_time.toMillis(false) / 1000L);
                    // due_date is non-null here because the step above fills it from the alarm
                    // time; the minute count from minutesBetween is stored in seconds.
                    alert_values.put("reminderTimer", CalendarEventSync.minutesBetween(due_date, alarm_time) * 60L);
                }
                else if (alarm_offset != -1)
                {
                    // Due at 36,000 s with an offset of 15 gives alarmTime 36,000 − 900 = 35,100
                    // and reminderTimer 900. If no due date was supplied, due_date is null here
                    // and the exception makes the method return 1.
                    alert_values.put("alarmTime", due_date.toMillis(false) / 1000L - 60L * alarm_offset);
                    if (hasReminderColumns)
                    {
                        alert_values.put("reminderSet", 1);
                        alert_values.put("reminderTime", due_date.toMillis(false) / 1000L - 60L * alarm_offset);
                    }
                    values.put("ReminderTime", due_date.toMillis(false) / 1000L - 60L * alarm_offset);
                    alert_values.put("reminderTimer", 60L * alarm_offset);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    /**
     * Copies the keys of a JSON task object into task columns, with special handling for
     * TaskAlert, Place, contacts, Description and DueTimeSet. It returns 0 when the object has at
     * least one key, and 1 for malformed JSON, a missing ReminderSet or alarmTime, or an empty
     * object. All three maps are cleared first.
     */
    private int parseJsonValues(String json, ContentValues values, ContentValues alert_values, ContentValues place_values)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);

            values.clear();
            alert_values.clear();
            place_values.clear();

            values.put("AccountId", accountId);
            values.put("TaskListId", taskListId);

            // getInt throws when ReminderSet is absent or not numeric, so every accepted object
            // carries it; the key is also copied into the task values by the last branch below.
            int perhaps_timer = jsonObject.getInt("ReminderSet");
            String tmp_desc     = "";
            String tmp_contacts = "";

            boolean due_date_available = false;
            boolean due_time_available = false;

            Iterator<String> iter_keys = jsonObject.keys();
            if (iter_keys != null && iter_keys.hasNext())
            {
                while (iter_keys.hasNext())
                {
                    String key = iter_keys.next();

                    // The nested alert object is parsed only when ReminderSet is 1; otherwise the
                    // alert is dropped and alert_values stays empty.
                    if (key.equalsIgnoreCase("TaskAlert"))
                    {
                        //if user has checked the checkbox of this alert, parse it
                        if (perhaps_timer == 1)
                        {
                            String alarm = jsonObject.getString(key);
                            JSONObject alarm_object = new JSONObject(alarm);
                            Iterator<String> alarm_iter_keys = alarm_object.keys();

                            if (alarm_iter_keys != null && alarm_iter_keys.hasNext())
                            {
                                boolean alarm_timer_available = false;
                                boolean alarm_time_available  = false;

                                // alarmTime is required inside the alert object; a missing value
                                // throws and the method returns 1.
                                int timer_value = alarm_object.getInt("alarmTime");
                                while (alarm_iter_keys.hasNext())
                                {
                                    String alarm_key = alarm_iter_keys.next();

                                    // The two reminder keys are noted as present but copied only
                                    // when the provider has those columns; every other alert key
                                    // is copied as a string.
                                    if (alarm_key.equalsIgnoreCase("reminderSet"))
                                    {
                                        alarm_timer_available = true;
                                        if (hasReminderColumns == false)
                                            continue;
                                    }
                                    else if (alarm_key.equalsIgnoreCase("reminderTime"))
                                    {
                                        alarm_time_available = true;
                                        if (hasReminderColumns == false)
                                            continue;
                                    }

                                    alert_values.put(alarm_key, alarm_object.getString(alarm_key));
                                }

                                // Missing reminder columns are filled in: reminderSet from
                                // ReminderSet, which is 1 on this path, and reminderTime from
                                // alarmTime.
                                if (hasReminderColumns == true && alarm_timer_available == false)
                                {
                                    alert_values.put("reminderSet", perhaps_timer);
                                }

                                if (hasReminderColumns == true && alarm_time_available == false)
                                {
                                    alert_values.put("reminderTime", timer_value);
                                }
                            }
                        }
                    }
                    else if (key.equalsIgnoreCase("Place") && this.placeColumnMode == 6)
                    {
                        String place = jsonObject.getString(key);
                        JSONObject place_object = new JSONObject(place);
                        Iterator<String> place_iter_keys = place_object.keys();

                        if (place_iter_keys != null && place_iter_keys.hasNext())
                        {
                            while (place_iter_keys.hasNext())
                            {
                                String place_key = place_iter_keys.next();
                                place_values.put(place_key, place_object.getString(place_key));
                            }
                        }
                    }
                    else if (key.equalsIgnoreCase("contacts"))
                    {
                        // Contact values follow a localised label and colon, each on its own line:
                        // {"a":"Ann","b":"Bob"} gives "<label>:\nAnn\nBob", in the object's key
                        // order.
                        tmp_contacts = context.getResources().getString(R.string.UI_MOD_PHONEBOOK) + ":";
                        String contacts = jsonObject.getString(key);
                        JSONObject contacts_object = new JSONObject(contacts);
                        Iterator iter_contacts_keys   = contacts_object.keys();
                        if (iter_contacts_keys != null && iter_contacts_keys.hasNext())
                        {
                            while (iter_contacts_keys.hasNext())
                            {
                                String contact_key = (String)iter_contacts_keys.next();
                                tmp_contacts += "\n" + contacts_object.getString(contact_key);
                            }
                        }
                    }
                    else if (key.equalsIgnoreCase("Description"))
                    {
                        // Held back so it can be merged with the contacts text before being
                        // written.
                        tmp_desc = jsonObject.getString(key);
                    }
                    else if (key.equalsIgnoreCase("DueTimeSet"))
                    {
                        due_time_available = true;

                        // The key is remembered even when it is not written, so the default below
                        // does not override an explicit value.
                        if (hasDueTimeSet)
                        {
                            values.put(key, jsonObject.getString(key));
                        }
                    }
                    else
                    {
                        if (key.equalsIgnoreCase("DueDate"))
                        {
                            due_date_available = true;
                        }
                        // All remaining keys, ReminderSet and DueDate included, are stored as
                        // strings; the provider receives whatever column names the JSON uses.
                        values.put(key, jsonObject.getString(key));
                    }
                }

                if (hasDueTimeSet)
                {
                    // A due date without an explicit DueTimeSet defaults DueTimeSet to 1.
                    if (due_date_available && !due_time_available)
                    {
                        values.put("DueTimeSet", 1);
                    }
                }

                // Description "call" plus contacts becomes "call\n<label>:\nAnn"; contacts alone
                // become the whole description.
                if (tmp_contacts.length() > 0)
                {
                    if (tmp_desc.length() > 0)
                    {
                        tmp_desc += "\n";
                    }
                    tmp_desc += tmp_contacts;
                }

                if (tmp_desc.length() > 0)
                {
                    values.put("Description", tmp_desc);
                }
                return 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }

        // Reached only for a JSON object with no keys.
        return 1;
    }

    /**
     * The result depends only on whether the query returns a cursor; an empty table still yields
     * true.
     */
    private boolean uriHasRows(Uri uri)
    {
        Cursor cursor = resolver.query(uri, null, null, null, null);

        boolean ret = cursor != null;

        if (cursor != null)
            cursor.close();

        return ret;
    }

    /**
     * The column is taken as present when a query projecting only that column returns a cursor; a
     * null cursor means absent.
     */
    private boolean uriHasColumn(Uri uri, String col)
    {
        Cursor cursor = resolver.query(uri, new String[]{col},
                                       null, null, null);

        boolean ret = cursor != null;

        if (cursor != null)
            cursor.close();

        return ret;
    }

    /**
     * Returns a POI name not yet in the Place table by appending the smallest free counter. With
     * "Home" and "Home1" stored, the prefix query finds both, "Home" and "Home1" are skipped, and
     * "Home2" is returned. A null input gives null and an exception gives ""; process rejects both
     * with 20019.
     */
    private String makeUniquePoi(final String poi)
    {
        String ret = null;

        if (poi == null)
        {
            Logger.info("G2Task", "poi is null, this is not permitted.");
            return null;
        }

        String filter = " POI LIKE ? ";

        Cursor cursor = resolver.query(placeUri, new String[]{"POI"},
                                       filter, new String[]{poi + "%"}, null);

        try
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    ArrayList rows = new ArrayList();

                    do
                    {
                        String temp = cursor.getString(0);
                        rows.add(temp);
                    }
                    while (cursor.moveToNext());

                    int i = 1;
                    // The counter starts at 1 and stops at the first candidate not among the rows
                    // that begin with poi.
                    for (ret = poi; rows.contains(ret); i++)
                        ret = poi + String.valueOf(i);
                }
                else
                {
                    ret = poi;
                }
            }
            else
            {
                ret = poi;
            }
        }
        catch(java.lang.Exception e)
        {
            e.printStackTrace();
            ret = "";
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        Logger.info("G2Task", "POI: " + ret);
        return ret;
    }

    /**
     * All schema probes run before the lookups. The && chain short-circuits, so the task list is
     * looked up only after an account was found, which matters because its filter uses accountId.
     * ready needs both lookups to return 0 and a recognised Place layout.
     */
    private boolean initialize()
    {
        placeColumnMode = detectPlaceColumns();

        hasAttendee = uriHasRows(attendeeUri);
        hasDueTimeSet = uriHasColumn(todoTaskUri, "DueTimeSet");
        hasReminderColumns = uriHasColumn(taskAlertUri, "reminderSet") && uriHasColumn(taskAlertUri, "reminderTime");

        if ((loadDefaultAccountId() == 0) && (loadDefaultTaskListId() == 0) && (placeColumnMode != 0))
        {
            return true;
        }

        return false;
    }

    /**
     * Takes the first account row of type com.htc.task, stores its _id in accountId and
     * accountIds, and returns 0; a null cursor, no rows or an exception leave 1.
     */
    private int loadDefaultAccountId()
    {
        int ret       = 1;

        accountIds.clear();
        accountId = -1;

        String filter = "accountType=\"com.htc.task\"";

        Cursor cursor = resolver.query(accountUri, new String[]{"accountName", "_id"},
                                       filter, null, null);

        try
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    // Column 1 is _id because the projection lists accountName first.
                    accountId = cursor.getInt(1);
                    accountIds.add(accountId);
                    ret = 0;
                }
            }
            else
            {
                ret = 1;
            }
        }
        catch(java.lang.Exception e)
        {
            Logger.error("G2Task", "GetDefAccountID Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        Logger.info("G2Task", "accountID = " + String.valueOf(accountId) + " & ret = " + String.valueOf(ret));

        return ret;
    }

    /**
     * Takes the first task list of the current accountId and returns 0; otherwise returns 1.
     * taskListId is not reset here, so setAccount sets it to -1 beforehand to detect a miss.
     */
    private int loadDefaultTaskListId()
    {
        int ret = 1;

        String filter = "AccountId=" + accountId;

        //query the task list of the account (content provider)
        Cursor cursor = resolver.query(taskListUri, new String[]{"_id"}, filter, null, null);

        try
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    taskListId = cursor.getInt(0);
                    ret = 0;
                }
            }
            else
            {
                ret = 1;
            }
        }
        catch(java.lang.Exception e)
        {
            Logger.error("G2Task", "GetDefTaskListID Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        Logger.info("G2Task", "tasklistID = " + String.valueOf(taskListId) + " & ret = " + String.valueOf(ret));

        return ret;
    }

    /**
     * Joins the Place column names in cursor order, each followed by ", ", and compares the result
     * case-insensitively with two fixed layouts. Columns POI, _id, last_update give "POI, _id,
     * last_update, " and mode 3. Any extra, missing or reordered column, a null cursor or an
     * exception gives 0.
     */
    private int detectPlaceColumns()
    {
        int result = 0;

        Cursor cursor = resolver.query(placeUri, null,
                                       null, null, null);

        String str_column_names = "";
        try
        {
            if (cursor != null)
            {
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    String str = cursor.getColumnName(i) + ", ";
                    str_column_names += str;
                }
                String columns_of_c003 = "POI, _id, last_update, ";
                String columns_of_c006 = "Address, Latitude, Longitude, POI, _id, last_update, ";
                if (columns_of_c003.equalsIgnoreCase(str_column_names))
                {
                    result = 3;
                }
                else if (columns_of_c006.equalsIgnoreCase(str_column_names))
                {
                    result = 6;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.info("G2Task", "The list of column names of tabel 'Place' :" + str_column_names);

        return result;
    }

    /**
     * Imports one item. It returns 1 when not ready, for a null item, or on an exception, and
     * otherwise the builder's code or 20019 for a failed provider step. A failure after the task
     * insert still leaves the task row in the provider and its Uri in items.
     */
    @Override
    public int process(FieldSet fs, boolean isAdd)
    {
        int errcode = 0;

        if (ready)
        {
            if (fs == null)
                return 1;
        }
        else
        {
            return 1;
        }

        try
        {
            ContentValues values = new ContentValues();
            ContentValues alert_values = new ContentValues();
            ContentValues place_values = new ContentValues();

            // The presence of a type 5500 field selects the JSON path, using the first field's
            // value as the JSON text.
            ArrayList array = fs.getFields(5500);
            if (array == null)
            {
                errcode = buildItemValues(fs, values, alert_values);
            }
            else
            {
                Field field = (Field)array.get(0);
                errcode = parseJsonValues(field.value, values, alert_values, place_values);
            }

            // values always holds at least AccountId and TaskListId after a successful build, so
            // this check passes whenever errcode is 0.
            if ((errcode == 0) && (values.size() > 0))
            {
                Uri id = null;
                int complete = 0;
                if (values.containsKey("Complete"))
                {
                    // A Complete value that cannot be converted makes getAsInteger return null;
                    // unboxing it throws, and process returns 1.
                    complete = values.getAsInteger("Complete");
                }
                // The place is inserted first because the task row needs its _id as PlaceId.
                if (place_values.size() > 0)
                {
                    String poi = place_values.getAsString("POI");
                    String unique_poi = makeUniquePoi(poi);
                    if ((unique_poi == null) || unique_poi.isEmpty())
                    {
                        Logger.info("G2Task", "Null or Empty value is not permitted for POI.");
                        return 20019;
                    }
                    else if (!unique_poi.equals(poi))
                    {
                        // The name is replaced only when it collides with an existing POI.
                        place_values.remove("POI");
                        place_values.put("POI", unique_poi);
                        Logger.info("G2Task", "corrected POI is " + unique_poi);
                    }
                    Uri place = resolver.insert(placeUri, place_values);
                    if (place == null)
                    {
                        Logger.info("G2Task", "fail in inserting place entry ");
                        return 20019;
                    }
                    // The _id is read back by querying the Uri returned from insert.
                    Cursor cursor = resolver.query(place, new String[]{"_id"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        int place_id = cursor.getInt(0);
                        cursor.close();
                        values.put("PlaceId", place_id);
                    }
                    else
                    {
                        if (cursor != null)
                            cursor.close();
                        Logger.info("G2Task", "fail in querying the _id of the place which has just been inserted ");
                        return 20019;
                    }
                }

                id = resolver.insert(todoTaskUri, values);
                if (id == null)
                {
                    Logger.info("G2Task", "fail in inserting task entry ");
                    return 20019;
                }
                // Every inserted task Uri is recorded in the inherited items list.
                items.add(id);

                if (alert_values.size() > 0)
                {
                    Cursor cursor = resolver.query(id, new String[]{"_id"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        int todo_id = cursor.getInt(0);
                        cursor.close();

                        int res = 0;
                        // For an incomplete task an alert row for the new task _id is expected to
                        // exist already and is updated; zero updated rows counts as failure. A
                        // completed task gets a new alert row carrying task_Id instead.
                        if (complete == 0)
                        {
                            res = resolver.update(taskAlertUri, alert_values, "task_Id=" + todo_id, null);
                        }
                        else
                        {
                            alert_values.put("task_Id", todo_id);
                            Uri alert = resolver.insert(taskAlertUri, alert_values);
                            if (alert == null)
                            {
                                Logger.info("G2Task", "fail in inserting alert entry ");
                                return 20019;
                            }
                            res = 1;
                        }
                        if (res < 1)
                        {
                            Logger.info("G2Task", "fail in updating the alert record of the task which has just been inserted ");
                            return 20019;
                        }
                    }
                    else
                    {
                        if (cursor != null)
                            cursor.close();
                        Logger.info("G2Task", "fail in querying the _id of the task which has just been inserted ");
                        return 20019;
                    }
                }
            }
        }
        catch (Exception e)
        {
            errcode = 1;
            Logger.error("G2Task", "addnewItem Exception." + e.getMessage(), e.getCause());
            e.printStackTrace();
        }

        return errcode;
    }

    /**
     * Delegates to the syncer, so getFlags must have been called first; otherwise it returns 1.
     */
    @Override
    public int init(JSONObject params)
    {
        if (syncer == null)
        {
            return 1;
        }

        return syncer.init(params);
    }

    /**
     * Resolves accountId for the account set by the superclass, creating the account row when none
     * matches, then resolves or creates its task list. Exceptions are swallowed, leaving either id
     * at -1. Neither ready nor accountIds changes here.
     */
    @Override
    public void setAccount(String idd, String name)
    {
        super.setAccount(idd, name);

        accountId = -1;
        taskListId = -1;
        String filter = "";
        String[] filter_args;

        // The default account type is matched by type alone; any other type must also match
        // accountName.
        if (accountType.compareToIgnoreCase("com.htc.task") == 0)
        {
            filter += "accountType=?";
            filter_args = new String[]{accountType};
        }
        else
        {
            filter += "accountName=? and accountType=?";
            // String.valueOf turns a null accountName into the text "null".
            filter_args = new String[]{String.valueOf(accountName), accountType};
        }

        try
        {
            Cursor cursor = resolver.query(accountUri, new String[]{"_id"}, filter, filter_args, null);

            if (cursor != null && cursor.moveToFirst())
            {
                accountId = cursor.getInt(0);
            }
            else
            {
                // A new account borrows the _id of the first TaskSource row with the same type, or
                // 1 when there is none.
                int task_source_id = 1;
                Cursor task_source_cursor = resolver.query(taskSourceUri, new String[]{"_id"}, "AccountType=?", new String[]{accountType}, null);
                if (task_source_cursor != null && task_source_cursor.moveToFirst())
                {
                    task_source_id = task_source_cursor.getInt(0);
                }
                ContentValues cv = new ContentValues();
                cv.put("accountName", accountName);
                cv.put("accountType", accountType);
                cv.put("TaskSourceName", accountName);
                cv.put("TaskSourceId", task_source_id);

                Uri uri = resolver.insert(accountUri, cv);
                if (uri != null)
                {
                    Cursor c = resolver.query(uri, new String[]{"_id"}, null, null, null);

                    if (c != null && c.moveToFirst())
                    {
                        accountId = c.getInt(0);
                    }
                }
            }

            if (accountId != -1)
            {
                // The lookup uses the accountId just resolved; taskListId was set to -1 above, so
                // -1 here means the account has no list yet.
                loadDefaultTaskListId();

                if (taskListId == -1)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("AccountId", accountId);
                    // A missing list is created with the fixed name "List 1".
                    cv.put("ListName", "List 1");
                    Uri uri = resolver.insert(taskListUri, cv);
                    if (uri != null)
                    {
                        Cursor c = resolver.query(uri, new String[]{"_id"}, null, null, null);
                        if (c != null && c.moveToFirst())
                        {
                            taskListId = c.getInt(0);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts non-deleted tasks of every account, not just this adapter's; returns 0 when not
     * ready, for a null cursor or on a swallowed exception.
     */
    @Override
    public int countAll()
    {
        int count = 0;

        if (ready)
        {
            Cursor cursor = resolver.query(todoTaskUri, null, "IsDeleted = 0 ", null, null);

            try
            {
                if (cursor != null)
                {
                    count = cursor.getCount();
                }
            }
            catch(java.lang.Exception e)
            {
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Logger.info("[task query]", String.format("the total count of task: %d", count));
        }
        return count;
    }

    @Override
    public int countChanges()
    {
        try
        {
            if (resolver != null)
            {
                resolver.delete(todoTaskUri, null, null);
            }
        }
        catch (Exception e)
        {
            return 1;
        }

        Logger.info("G2Task", "delete all task records");
        return 0;
    }

    /**
     * Each call creates a new syncer, replacing any earlier one that init and getVersion would
     * have used.
     */
    @Override
    public int getFlags()
    {
        syncer = new HtcTaskSyncer(this, context);
        if (syncer == null)
        {
            return 1;
        }
        return syncer.getFlags();
    }

    /**
     * Counts non-deleted tasks of the accounts in accountIds. With one id 4 the filter is
     * "(AccountId=4) and IsDeleted = 0"; after a successful initialize the list holds that one id.
     */
    @Override
    public int getItemCount()
    {
        int count = 0;
        if (ready)
        {
            String str_filter = "";
            for (Iterator iterator = accountIds.iterator(); iterator.hasNext();)
            {
                int id = ((Integer)iterator.next()).intValue();
                String str = "AccountId=" + id;
                if (str_filter.length() > 0)
                {
                    str_filter += " or ";
                }
                str_filter += str;
            }

            str_filter = "(" + str_filter + ") and IsDeleted = 0";

            Cursor cursor = resolver.query(todoTaskUri, null, str_filter, null, null);

            try
            {
                if (cursor != null)
                {
                    count = cursor.getCount();
                }
            }
            catch(java.lang.Exception e)
            {
                Logger.error("G2Task", "getPhoneMemCounts Exception." + e.getMessage(), e.getCause());
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

            Logger.info("[task query]", String.format("the count of task in phone memory: %d", count));
        }
        return count;
    }

    /**
     * Delegates to the syncer created by getFlags, returning 1 before it exists.
     */
    @Override
    public int getVersion()
    {
        if (syncer == null)
        {
            return 1;
        }
        return syncer.getVersion();
    }
}
