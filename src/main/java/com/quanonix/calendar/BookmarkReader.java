/*
 * Reads bookmark rows from a content provider one record per call into a JSONObject that the
 * caller supplies. openCursor runs the query and positions the cursor. Each readInto call stores
 * the target object and calls readOneItem. readOneItem collects the run of folder rows into an
 * array and writes the next bookmark row's fields beside it. The finished flag is shared across
 * calls and stops further reads once the cursor runs out. Callers use openCursor, then readInto
 * repeatedly, then closeCursor.
 */
package com.quanonix.calendar;

import android.database.Cursor;
import android.util.Base64;

import com.quanonix.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkReader
{
    /**
     * Supplies the resolver, URI, selection and column names that the query and every row read
     * use.
     */
    final BookmarkSync table;
    private JSONObject result = null;
    private Cursor cursor = null;
    /**
     * Becomes true once moveToNext fails; after that readOneItem returns 0 without writing
     * anything, so 0 does not by itself mean a record was filled.
     */
    private boolean finished = false;

    public BookmarkReader(BookmarkSync table)
    {
        this.table = table;
    }

    public int openCursor()
    {
        int err = 0;
        try
        {
            String order;
            // Sorting the folder column descending puts rows with folder 1 ahead of rows with
            // folder 0; ties are broken by ascending id.
            order = this.table.folderColumn+" desc,"+ BookmarkColumns.idColumn;
            cursor = table.resolver.query(table.bookmarkUri, null, table.rootFolderSelection, null, order);
            // The boolean from moveToFirst is ignored, so an empty result still leaves an open
            // cursor.
            cursor.moveToFirst();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the cursor is closed and nulled and 1 is returned; 0 means the query
            // succeeded.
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
     * Returns 1 when ret is null. Otherwise returns readOneItem's result, which is 1 if reading a row threw.
     */
    public int readInto(JSONObject ret)
    {
        int err = 0;
        if ( ret != null )
        {
            result = ret;
            err = readOneItem();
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

    public int readOneItem()
    {
        int err = 0;

        try
        {
            if( finished == true )
            {
                return 0;
            }
            int folder = 0;
            int id = -1;
            int parent = -1;
            String title = null;
            JSONArray folders = new JSONArray();
            // Folder rows come first; collect them until the first bookmark row.
            while (true)
            {
                JSONObject subFolder = new JSONObject();
                int columnIndex = cursor.getColumnIndex(table.folderColumn);
                // A missing column yields -1, which is not 1, so the row is treated as a bookmark
                // and ends the folder scan.
                folder = columnIndex != -1 ? cursor.getInt(columnIndex) : -1;
                columnIndex = cursor.getColumnIndex(table.idColumn);
                id = columnIndex !=-1? cursor.getInt(columnIndex) : -1;
                columnIndex = cursor.getColumnIndex(BookmarkColumns.titleColumn);
                title = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(table.parentColumn);
                parent = columnIndex !=-1? cursor.getInt(columnIndex) : -1;
                if( folder != 1 )
                {
                    break;
                }
                else
                {
                    subFolder.put(table.folderColumn, folder);
                    subFolder.put(BookmarkColumns.idColumn, id);
                    if( title != null )
                    {
                        subFolder.put(BookmarkColumns.titleColumn, title);
                    }
                    // Parent ids of zero or below, including the -1 for a missing column, are left
                    // out of the folder entry.
                    if( parent > 0 )
                    {
                        subFolder.put(table.parentColumn, parent);
                    }
                    folders.put(subFolder);
                    // The cursor only advances here while folder rows are read; the loop exits
                    // with the cursor on the first non-folder row.
                    if( cursor.moveToNext() == false )
                    {
                        finished = true;
                        Logger.e("G2BookMark", "ReadOneItem,cannot get the next record.");
                        break;
                    }
                }
            }

            // If the folder rows reached the end of the cursor, the collected folders are not
            // written and result stays unchanged.
            if ( finished )
            {
                return 0;
            }

            if ( folders.length() > 0 )
            {
                result.put(table.folderArrayKey, folders);
            }
            result.put(BookmarkColumns.idColumn, id);
            // The folder value is written as 0 because only rows that broke out of the folder loop
            // reach this point.
            result.put(table.folderColumn, 0);
            result.put(BookmarkColumns.titleColumn, title);
            result.put(table.parentColumn, parent);

            int columnIndex = cursor.getColumnIndex(BookmarkColumns.urlColumn);
            String url = cursor.getString(columnIndex);

            if( url != null )
            {
                result.put(BookmarkColumns.urlColumn, url);
            }

            columnIndex = cursor.getColumnIndex(BookmarkColumns.faviconColumn);
            byte [] favicon = cursor.getBlob(columnIndex);
            if( favicon != null && favicon.length > 0 )
            {
                // Favicon bytes become Base64 text so they fit in JSON; DEFAULT flags insert line
                // breaks into longer output.
                result.put(BookmarkColumns.faviconColumn, Base64.encodeToString(favicon, Base64.DEFAULT));
            }
        }
        catch (Exception e)
        {
            Logger.e("G2BookMark", "ReadOneItem(),Exception");
            e.printStackTrace();
            err = 1;
        }
        finally
        {
            // This advance also runs after an exception, so a row that failed to read is skipped
            // on the next call.
            if( cursor.moveToNext() == false )
            {
                finished = true;
            }
        }
        return err;
    }
}
