/*
 * Connects the device's alarm provider to a sync framework built on BaseSyncSource. Incoming items
 * come to process as a FieldSet whose type-10000 field holds JSON text; addFromAndroid parses that
 * text, and insertAlarm copies the known keys into a new row. On the way in, findAudioUri turns
 * the alert's file path back into a MediaStore content URI. Outgoing reads go through AlarmReader,
 * in order: getFlags opens the cursor, each init fills one JSON object, and getVersion closes it.
 * countAll and getItemCount both count every alarm row, and countChanges deletes them all.
 */
package com.quanonix.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.json.JSONObject;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

public class AlarmSync extends BaseSyncSource {
    
    Uri alarmUri;
    /**
     * Created by getFlags; init and getVersion use the reader that getFlags made.
     */
    private AlarmReader reader;
    
    /**
     * These names are both provider columns and JSON keys, so the JSON that AlarmReader produces
     * has the keys insertAlarm reads.
     */
    String hourColumn;
    String minutesColumn;
    String daysOfWeekColumn;
    String alarmTimeColumn;
    String enabledColumn;
    String vibrateColumn;
    String messageColumn;
    String alertColumn;
    String snoozedColumn;
    
    public AlarmSync(Context paramDeviceGateway) {
        super(paramDeviceGateway);
        alarmUri = Uri.parse("content://com.htc.android.alarmclock/alarm");
        hourColumn = "hour";
        minutesColumn = "minutes";
        daysOfWeekColumn = "daysofweek";
        alarmTimeColumn = "alarmtime";
        enabledColumn = "enabled";
        vibrateColumn = "vibrate";
        messageColumn = "message";
        alertColumn = "alert";
        snoozedColumn = "snoozed";
        reader = null;
    }

    /**
     * Copies each known key present in the JSON into a row and inserts it; absent keys are left
     * out of the row. Returns 20019 when the provider gives back no URI, 1 when an exception is
     * caught, otherwise 0.
     */
    private int insertAlarm(JSONObject result)
    {
        int nRet = 0;
        Uri itemUri = null;
        try
        {
            ContentValues cv = new ContentValues();
            if (result.has(alarmTimeColumn))
            {
                // Each value is cast to String, so a key that holds a number, such as hour sent as
                // 7 instead of "7", throws ClassCastException, and the method returns 1.
                String value = (String)result.get(alarmTimeColumn);
                cv.put(alarmTimeColumn, value);
            }
            if (result.has(alertColumn))
            {
                // The incoming alert is a file path; if no media row matches it, the alarm is
                // inserted without an alert column.
                String mp3RelatePath = findAudioUri((String)result.get(alertColumn));
                if (mp3RelatePath.length() > 0)
                {
                    cv.put(alertColumn, mp3RelatePath);
                }
                else
                {
                    Logger.e("G2AlarmClock", "doInsertDatabase, cannot get uri");
                }
            }

            if (result.has(daysOfWeekColumn))
            {
                String value = (String)result.get(daysOfWeekColumn);
                cv.put(daysOfWeekColumn, value);
            }
            if (result.has(enabledColumn))
            {
                String value = (String)result.get(enabledColumn);
                cv.put(enabledColumn, value);
            }
            if (result.has(hourColumn))
            {
                String value = (String)result.get(hourColumn);
                cv.put(hourColumn, value);
            }
            if (result.has(messageColumn) ) 
            {
                String value = (String)(result.get(messageColumn));
                cv.put(messageColumn, value);
            } 
            if (result.has(minutesColumn))
            {
                String value = (String)result.get(minutesColumn);
                cv.put(minutesColumn, value);
            }
            if (result.has(snoozedColumn))
            {
                String value = (String)result.get(snoozedColumn);
                cv.put(snoozedColumn, value);
            }
            if (result.has(vibrateColumn))
            {
                String value = (String)result.get(vibrateColumn);
                cv.put(vibrateColumn, value);
            }
            
            itemUri = resolver.insert(alarmUri, cv);
            if (itemUri != null)
            {
                // Each inserted row's URI is added to the items collection inherited from
                // BaseSyncSource.
                items.add(itemUri);
            }
            else
            {
                Logger.e("G2AlarmClock", "doInsertDatabase,Insert database FAILED! bmUri is null");
                nRet = 20019;
            }
        }
        catch (Exception e)
        {
            Logger.e("G2AlarmClock", "doInsertDatabase,Exception");
            e.printStackTrace();
            nRet = 1;
        }
        return nRet;
    }

    private String findAudioUri(String localPath)
    {
        String relatePath = "";
        Uri uri;
        Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        String[] cursor_cols = { MediaStore.Audio.Media._ID };

        uri = internalUri;
        String whereclause = MediaStore.Audio.Media.DATA + "=?";
        // The path is passed as a bound argument to the "=?" placeholder, so quotes in a file name
        // do not alter the selection.
        String[] whereArgs = { localPath };
        Cursor cursor = resolver.query(uri, cursor_cols, whereclause, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(0);
            cursor.close();
            relatePath = "content://media/internal/audio/media/" + id;
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            Logger.e("G2AlarmClock", "getUri, query internal, but cursor is null, path:" + localPath);
        }

        if (relatePath.length() == 0)
        {
            uri = externalUri;
            cursor = resolver.query(uri, cursor_cols, whereclause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(0);
                cursor.close();
                relatePath = "content://media/external/audio/media/" + id;
            }
            else
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                Logger.e("G2AlarmClock", "getUri, query external, but cursor is null, path:" + localPath);
            }
        }
        return relatePath;
    }

    /**
     * Accepts only FieldSets that carry a type-10000 field; a null set or one without that type
     * gives 1 and is only logged.
     */
    @Override
    public int process(FieldSet fieldSet, boolean isUpdate) {
        int nRet = 0;
        if (fieldSet != null && fieldSet.fieldsByType.containsKey(10000))
        {
            nRet = addFromAndroid(fieldSet, isUpdate);
        }
        else
        {
            nRet = 1;
            Logger.e("G2AlarmClock", "addnewItem, data is null or not from android." + fieldSet);
        }
        Logger.info("G2AlarmClock", "addnewItem,nRet:" + nRet);
        return nRet;
    }

    /**
     * Fills parmas with the next alarm row and returns the reader's code.
     */
    @Override
    public int init(JSONObject parmas)
    {
        return reader.loadItem(parmas);
    }
    
    /**
     * Uses only the first field of type 10000, whose value must be JSON object text. A null
     * FieldSet keeps the initial 1, and a missing list gives 0.
     */
    public int addFromAndroid(FieldSet data, boolean isUpdate)
    {
        int nRet = 1;
        
        try
        {
            if (data != null)
            {
                ArrayList<Field> arrList;
                arrList = data.fieldsByType.get(10000);
                if (arrList != null)
			    {
                    String va = (arrList.get(0)).value;
                    // Malformed JSON, or an empty field list, throws here and gives 1.
                    JSONObject obj = new JSONObject(va);
                    nRet = insertAlarm(obj);
			    } 
                else 
		    	{
                    Logger.e("G2AlarmClock", "addNewItemFromAndroid, arrList == null");
                    nRet = 0;
			    }
            }
        }
        catch (Exception e)
        {
            Logger.e("G2AlarmClock", "addNewItemFromAndroid, Exception");
            e.printStackTrace();
            nRet = 1;
        }
        return nRet;
    }

    /**
     * Projects only "_id", the same name as BookmarkColumns.idColumn, and counts every alarm row;
     * a null cursor or an exception gives 0.
     */
    @Override
    public int countAll()
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(alarmUri, new String[]{BookmarkColumns.idColumn}, null, null, null);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.logException("G2AlarmClock", "Bookmark Counts Exception." + e.getMessage(), e.getCause());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.info("G2AlarmClock", "getCounts:" + count);
        return count;
    }

    /** Deletes all alarms; returns 0 on success, 1 on failure. */
    @Override
    public int countChanges()
    {
        int nRet = 0;
        int nCountDelete = 0;
        try
        {
            // A null selection matches every row; the number deleted is only logged and does not
            // change the result.
            nCountDelete = resolver.delete(alarmUri, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.logException("G2AlarmClock", "DeleteBookmarks Exception." + e.getMessage(), e.getCause());
            nRet = 1;
        }
        Logger.info("G2AlarmClock", "DeleteAll,nCountDelete:" + nCountDelete);
        return nRet;
    }

    /**
     * Runs the same query as countAll, but logs an exception without its stack trace.
     */
    @Override
    public int getItemCount()
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(alarmUri, new String[]{BookmarkColumns.idColumn}, null, null, null);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            Logger.e("G2AlarmClock", "getPhoneMemCounts Exception." + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.info("G2AlarmClock", "getPhoneMemCounts:" + count);
        return count;
    }
  
    /** Creates the reader and opens its cursor over all alarms. */
    @Override
    public int getFlags()
    {
        // A new reader is built for each call, so its finished flag starts false and each pass
        // begins at the first row.
        reader = new AlarmReader(this);
        return reader.openCursor();
    }
    
    /** Closes the reader's cursor. */
    @Override
    public int getVersion()
    {
        return reader.closeCursor();
    }

}
