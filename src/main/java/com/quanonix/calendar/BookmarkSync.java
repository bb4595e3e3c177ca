/*
 * Imports bookmarks and their folder tree into the bookmark provider, and counts or deletes the
 * rows it added. In the incoming JSON, a folder_array lists folders and the remaining keys
 * describe one bookmark. insertFolders creates the folders in array order and records each
 * incoming id against its new row id in folderIdMap; insertBookmark then places the bookmark under
 * the mapped parent. Every row inserted here gets the same fixed created value, which countAll and
 * countChanges use to select those rows. Reading is handed to a BookmarkReader, which getFlags
 * creates, init fills from and getVersion closes.
 */
package com.quanonix.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

public class BookmarkSync extends BaseSyncSource
{
    Uri bookmarkUri;
    private BookmarkReader reader;

    String idColumn;
    String folderColumn;
    String parentColumn;
    private String deletedColumn;
    private String accountNameColumn;
    private String accountTypeColumn;
    private String bookmarksTable;
    String folderArrayKey;
    /**
     * Maps incoming folder ids to provider row ids. It lives as long as this instance, so a
     * bookmark can name a folder sent in an earlier item, and a repeated incoming id replaces the
     * earlier mapping.
     */
    private HashMap folderIdMap;

    private String phoneSelection;
    String rootFolderSelection;

    public BookmarkSync(Context paramDeviceGateway) {
        super(paramDeviceGateway);
        
        this.bookmarkUri = AccountKeys.getUri(2);
        reader = null;
    
        idColumn = "_id";
        folderColumn = "folder";
        parentColumn = "parent";
        deletedColumn = "deleted";
        accountNameColumn = "account_name";
        accountTypeColumn = "account_type";
        bookmarksTable = "bookmarks";
        folderArrayKey = "folder_array";
        folderIdMap = new HashMap();

        // Matches undeleted non-folder rows with no account name or type whose parent is an
        // undeleted folder.
        phoneSelection = folderColumn + "=0 and " + parentColumn + " in (select " + BookmarkColumns.idColumn + " from " + bookmarksTable
            + " where " + deletedColumn + " = 0 and " + folderColumn + " = 1) and " + deletedColumn + " = 0 and " + accountTypeColumn
            + " is null and " + accountNameColumn + " is null";
        rootFolderSelection = parentColumn + " is null or " + parentColumn + " in (select " + BookmarkColumns.idColumn + " from "
            + bookmarksTable + " where " + deletedColumn + " = 0 and " + folderColumn + " = 1) and " + deletedColumn + " = 0 and "
            + accountTypeColumn + " is null and " + accountNameColumn + " is null";
    }
    
    /**
     * Returns the new row id parsed from the inserted URI, so .../bookmarks/57 gives 57. Any
     * exception gives -1, including a null URI or a non-numeric last segment.
     */
    private int insertFolder(ContentValues contentValues)
    {
        int id = -1;
        Uri bmUri;
        try
        {
            bmUri = resolver.insert(bookmarkUri, contentValues);
            id = Integer.valueOf(bmUri.getLastPathSegment());
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "addParentToDatabase,Exception");
            e.printStackTrace();
        }
        return id;
    }


    /**
     * Returns 0 once the loop ends, even if some entries were skipped, and 20019 on any exception;
     * a missing folder_array key makes getJSONArray throw, which also gives 20019.
     */
    private int insertFolders(JSONObject result)
    {
        int nRet;
        try
        {
            JSONArray arr = result.getJSONArray(folderArrayKey);
            for (int i = 0; i < arr.length(); i++)
            {
                ContentValues cv = new ContentValues();
                // Every folder row gets the same fixed created value and folder=1.
                cv.put(BookmarkColumns.createdColumn, Long.valueOf(1287111783159L));
                cv.put(folderColumn, Integer.valueOf(1));

                JSONObject obj = arr.getJSONObject(i);
                int id = -1;
                if (obj.has(BookmarkColumns.idColumn))
                {
                    // An entry without _id keeps -1, so its mapping is stored under -1.
                    id = (Integer)obj.get(BookmarkColumns.idColumn);
                }
                int folderVal = -1;
                if (obj.has(folderColumn))
                {
                    folderVal = (Integer)obj.get(folderColumn);
                }
                // Entries whose folder value is absent or not 1 are logged and not inserted or
                // mapped.
                if (folderVal != 1)
                {
                    Logger.e("G2BookMark", "doFolderDatabase,folder's value is not 1");
                }
                else
                {
                    int v;
                    if (obj.has(BookmarkColumns.titleColumn))
                    {
                        String value = (String)(obj.get(BookmarkColumns.titleColumn));
                        cv.put(BookmarkColumns.titleColumn, value);
                    }
                    if (obj.has(parentColumn))
                    {
                        // The parent must already be in folderIdMap, from an earlier entry or an
                        // earlier call; if it is not, unboxing null throws, and the remaining
                        // entries are not processed.
                        int value = (Integer)obj.get(parentColumn);
                        int realId = (Integer)folderIdMap.get(value);
                        cv.put(parentColumn, realId);

                        v = insertFolder(cv);
                    }
                    else
                    {
                        // A folder without a parent is not inserted; it is mapped to the device's
                        // existing root folder.
                        v = getRootFolderId();
                    }
                    // v is -1 when the insert failed or no root folder was found, and that -1 then
                    // becomes the parent of anything under this folder.
                    folderIdMap.put(id, v);
                }
            }
            nRet = 0;
        }
        catch (Exception localException)
        {
            Logger.e("G2BookMark", "doFolderDatabase,Exception");
            nRet = 20019;
            localException.printStackTrace();
        }
    
        return nRet;
    }
    
    private int insertBookmark(JSONObject result)
    {
        int nRet = 0;
        Uri bmUri = null;
        try
        {
            ContentValues cv = new ContentValues();
            cv.put(BookmarkColumns.createdColumn, Long.valueOf(1287111783159L));
            // folder=0 marks the row as a bookmark rather than a folder.
            cv.put(folderColumn, Long.valueOf(0));
            if (result.has(BookmarkColumns.titleColumn))
            {
                String value = (String)(result.get(BookmarkColumns.titleColumn));
                cv.put(BookmarkColumns.titleColumn, value);
            }
            if (result.has(parentColumn))
            {
                int value = (Integer)result.get(parentColumn);
                // The parent id is translated through folderIdMap, so its folder must have been
                // mapped first.
                int realId = (Integer)folderIdMap.get(value);
                cv.put(parentColumn, realId);
            }
            if (result.has(BookmarkColumns.urlColumn))
            {
                String value = (String)(result.get(BookmarkColumns.urlColumn));
                cv.put(BookmarkColumns.urlColumn, value);
            }
            if (result.has(BookmarkColumns.faviconColumn))
            {
                // Invalid Base64 throws IllegalArgumentException and gives 20019; an empty decoded
                // array is left out of the row.
                byte[] faviconBitmap = Base64.decode((String)result.get(BookmarkColumns.faviconColumn), Base64.DEFAULT);
                if (faviconBitmap != null && faviconBitmap.length > 0)
                {
                    cv.put(BookmarkColumns.faviconColumn, faviconBitmap);
                }
            }
            bmUri = resolver.insert(bookmarkUri, cv);
            if (bmUri != null)
            {
                items.add(bmUri);
            }
            else
            {
                Logger.e("G2BookMark", "doBookmarksDatabase,Insert BookMark FAILED!");
                nRet = 20019;
            }
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "doBookmarksDatabase,Exception");
            e.printStackTrace();
            // A caught exception gives 20019, as does a null insert result.
            nRet = 20019;
        }
        return nRet;
    }
    
    /**
     * 获取根文件夹的ID
     */
    private int getRootFolderId()
    {
        // Looks for undeleted folders with no parent and no account; sorting by _id picks the
        // lowest id when several match.
        String selection = deletedColumn + "=0 and " + folderColumn + "=1 and " + parentColumn + " is null and " + accountNameColumn
            + " is null and " + accountTypeColumn + " is null";
        String[] projection = {idColumn};
        String sortOrder = idColumn;
        Cursor cursor = resolver.query(bookmarkUri, projection, selection, null, sortOrder);
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                int id = cursor.getInt(0);
                return Integer.valueOf(id);
            }
            // -1 means no such root folder exists.
            return -1;
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "getRootFolderId,Exception");
            e.printStackTrace();
            return -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

    }    


    /**
     * Without a type-10000 field, builds a bookmark from typed fields instead: key 1 gives the
     * title, key 2 the url, and key 3 is ignored. Only the first field of each list is used, and
     * empty lists are skipped.
     */
    @Override
    public int process(FieldSet fieldSet, boolean isUpdate) {
        int nRet = 0;
        // This path returns the result of addFromAndroid.
        if (fieldSet != null && fieldSet.fieldsByType.containsKey(10000))
        {
            nRet = addFromAndroid(fieldSet, isUpdate);
        }
        else
        {
            ContentValues cv = new ContentValues();
            Enumeration fields = fieldSet.fieldsByType.keys();
            while (fields.hasMoreElements())
            {
                Integer key = (Integer)fields.nextElement();
                ArrayList list = (ArrayList)fieldSet.fieldsByType.get(key);
                if (list.size() == 0)
                {
                    continue;
                }
                if (key == 1)
                {
                    cv.put(BookmarkColumns.titleColumn, ((Field)list.get(0)).value);
                }
                else if (key == 2)
                {
                    cv.put(BookmarkColumns.urlColumn, ((Field)list.get(0)).value);
                }
                else if (key == 3)
                {
                }
            }
            cv.put(BookmarkColumns.createdColumn, Long.valueOf(1287111783159L));
            // Rows from this path get bookmark=1 and the fixed created value, so countAll and
            // countChanges treat them like the JSON-imported rows.
            cv.put(BookmarkColumns.isBookmarkColumn, Long.valueOf(1L));
            Uri bmUri = resolver.insert(bookmarkUri, cv);

            if (bmUri != null)
            {
                items.add(bmUri);
            }
            else
            {
                Logger.e("G2BookMark", "INSERT ENVETN FAILED!");
                nRet = 20019;
            }
            Logger.info("G2BookMark", "addnewItem,nRet:" + nRet);
        }
        return nRet;
    }
    
    /**
     * Hands parmas to the reader that getFlags created.
     */
    @Override
    public int init(JSONObject parmas) {
        return reader.readInto(parmas);
    }
    
    
    /**
     * Same contract as AlarmSync.addFromAndroid: a null FieldSet gives 1, a missing list gives 0,
     * and malformed JSON gives 1.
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
                   JSONObject obj = new JSONObject(va);
                   // Folders go first so folderIdMap can translate the bookmark's parent; the
                   // result comes from insertBookmark.
                   insertFolders(obj);
                   nRet = insertBookmark(obj);
			    } 
                else 
                {
                    Logger.e("G2BookMark", "addNewItemFromAndroid, arrList == null");
                    nRet = 0;
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "addNewItemFromAndroid, Exception");
            e.printStackTrace();
            nRet = 1;
        }

        return nRet;
    }
    
    @Override
    public int countAll()
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            // Restricts phone-memory bookmarks to those carrying the fixed created value, that is,
            // rows inserted by this class.
            String selection = phoneSelection + " and " + BookmarkColumns.createdColumn + "=1287111783159";
            cursor = resolver.query(bookmarkUri, null, selection, null, null);
            if (cursor != null)
            {
                count = cursor.getCount();
                cursor.close();
            }
        }
        catch (Exception e)
        {
            Logger.logException("G2BookMark", "Bookmark Counts Exception." + e.getMessage(), e.getCause());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Logger.info("[bookmark query]", String.format("bookmark count:%d", count));
        return count;
    }

    /** Deletes the bookmarks inserted with the fixed creation time. */
    @Override
    public int countChanges()
    {
        int nRet = 0;
        try
        {
            // Selects rows by the fixed created value alone, so it covers both the folders and the
            // bookmarks inserted here; the result is 1 only when an exception reaches this catch.
            ProviderUtils.delete(resolver, bookmarkUri, BookmarkColumns.createdColumn + "=1287111783159", null);
        }
        catch (Exception e)
        {
            Logger.logException("G2BookMark", "DeleteBookmarks Exception." + e.getMessage(), e.getCause());
            nRet = 1;
        }
        return nRet;
    }

    /**
     * Counts all phone-memory bookmarks whatever their created value, so the result minus countAll
     * is the number of such bookmarks not inserted here.
     */
    @Override
    public int getItemCount()
    {
        Cursor cursor = null;
        int count = 0;
        try
        {
            String[] projection = {BookmarkColumns.idColumn};
            cursor = resolver.query(bookmarkUri, projection, phoneSelection, null, null);
            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "getPhoneMemCounts Exception." + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        Logger.info("G2BookMark", "getPhoneMemCounts," + String.format("bookmark count in phonememory:%d", count));
        return count;
    }
    

    /** Creates the reader and opens its cursor. */
    @Override
    public int getFlags()
    {
        // A new reader per call, so each getFlags starts a fresh read.
        reader = new BookmarkReader(this);
        return reader.openCursor();
    }

    /** Closes the reader's cursor. */
    @Override
    public int getVersion()
    {
        return reader.closeCursor();
    }

}
