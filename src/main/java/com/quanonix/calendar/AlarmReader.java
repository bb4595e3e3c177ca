/*
 * Reads the device's alarms one row at a time into caller-supplied JSON objects, storing each
 * column as a string under its own column name and turning the alert's media content URI into a
 * file path through MediaStore. The calls come in a fixed order, all driven by AlarmSync: getFlags
 * builds a reader and calls openCursor, each init calls loadItem for one row, and getVersion calls
 * closeCursor. The cursor position and the finished flag are shared between these calls. Each
 * readRow moves the cursor on by one row, and after the last row has been read, later calls leave
 * the JSON untouched.
 */
package com.quanonix.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import com.quanonix.log.Logger;

public class AlarmReader
{
    /**
     * The JSON object the current row is written into; loadItem replaces it on each call, and the
     * caller keeps the reference it passed in.
     */
    private JSONObject item;
    private Cursor cursor;
    /**
     * Set once moveToNext fails after a read and not reset, so one reader makes a single pass;
     * AlarmSync.getFlags creates a fresh reader for each pass.
     */
    private boolean finished;
    /**
     * Supplies the resolver, the alarm URI and the column names that readRow uses both as cursor
     * columns and as JSON keys.
     */
    final AlarmSync owner;

    public AlarmReader(AlarmSync owner)
    {
        this.owner = owner;
        this.item = null;
        this.cursor = null;
        finished = false;
    }

    /*
     * Gets the full file path of a media content uri,
     * e.g. content://media/external/audio/media/94
     */
    private String getAbsolutePath(String contentPath)
    {
        String audioPath = "";
        String ringtoneStr = "";
        ringtoneStr = Uri.parse(contentPath).getLastPathSegment();
        Uri uri;
        Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String[] cursor_cols = { MediaStore.Audio.Media.DATA };

        // The internal store is searched first, and the external store only when the internal
        // lookup gives no path.
        uri = internalUri;
        String whereclause = MediaStore.Audio.Media._ID + "=?";
        String[] whereArgs = { ringtoneStr };
        Cursor cursor = owner.resolver.query(uri, cursor_cols, whereclause, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            audioPath = cursor.getString(0);
            cursor.close();
        }
        else
        {
            if (cursor != null) cursor.close();
            Logger.e("G2AlarmClock", "getAbsolutePath, query internal, but cursor is null");
        }

        if (audioPath.length() == 0)
        {
            uri = externalUri;
            cursor = owner.resolver.query(uri, cursor_cols, whereclause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                audioPath = cursor.getString(0);
                cursor.close();
            }
            else
            {
                if (cursor != null) cursor.close();
                Logger.e("G2AlarmClock", "getAbsolutePath, query external, but cursor is null");
            }
        }
        if (audioPath.length() == 0)
            Logger.e("G2AlarmClock", "getAbsolutePath, cannot get the path, uri:" + contentPath);
        // Returns "" when neither store has a row with that id; readRow then stores the original
        // URI string instead.
        return audioPath;
    }
    

    /**
     * Returns 0 when the query succeeds and 1 when it throws; on failure the cursor field is not
     * set.
     */
    public int openCursor()
    {
        int nRet = 0;

        try
        {
            // A null projection returns every column, so readRow can look each one up by name and
            // skip any the provider lacks.
            cursor = owner.resolver.query(owner.alarmUri, null, null, null, null);
            cursor.moveToFirst();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nRet = 1;
        }

        return nRet;
    }
    
    /**
     * A null argument returns 1 without reading or advancing; otherwise the result is 0, even when
     * readRow caught an exception.
     */
    public int loadItem(JSONObject parmas)
    {
        int nRet = 0;
        if (parmas != null)
        {
            this.item = parmas;
            readRow();
        }
        else
        {
            nRet = 1;
        }
        return nRet;
    }

    /**
     * Clearing the field makes a second call a no-op; the result is 0 in every case.
     */
    public int closeCursor()
    {
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
            cursor = null;
        }
        return 0;
    }

    /**
     * Copies each known column present in the cursor into item as a string; columns the provider
     * lacks are left out of the JSON.
     */
    public int readRow()
    {
        try
        {
            // After the last row, the caller's JSON is returned unchanged and no keys are added.
            if (finished)
            {
                return 0;
            }

            int index;
            if ((index = cursor.getColumnIndex(owner.alarmTimeColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.alarmTimeColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.alertColumn)) != -1)
            {
                String path = "";
                String value = cursor.getString(index);
                // A null or empty alert skips the media lookup, and the raw value is stored as it
                // is.
                if (value != null && value.length() > 0)
                {
                    path = getAbsolutePath(value);
                }
                if (path.length() > 0)
                {
                    item.put(owner.alertColumn, path);
                }
                else
                {
                    item.put(owner.alertColumn, value);
                }
            }
            if ((index = cursor.getColumnIndex(owner.daysOfWeekColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.daysOfWeekColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.enabledColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.enabledColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.hourColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.hourColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.messageColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.messageColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.minutesColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.minutesColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.snoozedColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.snoozedColumn, value);
            }
            if ((index = cursor.getColumnIndex(owner.vibrateColumn)) != -1)
            {
                String value = cursor.getString(index);
                item.put(owner.vibrateColumn, value);
            }
        }
        catch (Exception e)
        {
            // The result is 0 here as well, so a failed read cannot be told apart from a good one
            // by its return value.
            Logger.e("G2AlarmClock", "ReadOneItem(),Exception");
            e.printStackTrace();
            return 0;
        }
        finally
        {
            // Runs after both success and exception, so each call advances the cursor exactly one
            // row; finished becomes true just after the last row is read.
            if (!cursor.moveToNext()) finished = true;
        }

        return 0;
    }
}
