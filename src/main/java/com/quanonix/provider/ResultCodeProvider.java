/*
 * Exposes the state table of StateDbHelper to other components through a content provider. URIs
 * are sorted into code 1 (the whole table) and code 2 (one row by numeric id). query, insert and
 * delete each open a database handle, check the URI code, run the SQLite call and then notify the
 * resolver. query first asks the helper whether the table has a row and inserts a default row when
 * it has none.
 */
package com.quanonix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class ResultCodeProvider extends ContentProvider {

    /**
     * URIs that match neither pattern get NO_MATCH, which every switch below sends to its default
     * branch and an IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Built in onCreate, which Android runs before any other provider method, so the other methods
     * can use it directly.
     */
    StateDbHelper dbHelper;
    /**
     * Reassigned at the start of delete, insert and query, so it holds whichever handle the most
     * recent call opened.
     */
    SQLiteDatabase database;

    static {
        uriMatcher.addURI("com.quanonix.provider", "state", 1);
        // The # wildcard matches digits only, so state/5 gives code 2 while state/abc gives
        // NO_MATCH.
        uriMatcher.addURI("com.quanonix.provider", "state/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        database = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.delete("state", selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);

                // The id condition is joined to the caller's selection with AND, and the selection
                // is wrapped in parentheses so an OR inside it cannot widen the match; id 5 with
                // task=1 gives _id=5 AND (task=1).
                count = database.delete(
                        "state",
                        StateContract.idColumn + "=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                                selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }

        // Wakes cursors that query registered on this URI through setNotificationUri.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {

        // The dir type describes code 1 results (many rows) and the item type describes code 2
        // results (one row).
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.quanonix.provider.state";
            case 2:
                return "vnd.android.cursor.item/vnd.quanonix.provider.state";
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        database = dbHelper.getReadableDatabase();

        // Only the table URI accepts inserts; a row URI such as state/5 goes to the exception.
        switch (uriMatcher.match(uri)) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }

        // Passing the id column as the null-column hack lets an empty ContentValues still produce
        // a row; SQLiteDatabase.insert returns the new row id, or -1 on error.
        long resultCode = database.insert("state", StateContract.idColumn, values);

        if(resultCode > 0) {
            Uri _uri = ContentUris.withAppendedId(StateContract.contentUri, resultCode);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }

        throw new IllegalArgumentException("Unknown URI" + uri);
    }

    @Override
    public boolean onCreate() {

        dbHelper = new StateDbHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // hasTable reports true only when the table returns at least one row, so an empty table
        // gets a seeded default row before the read.
        if (!dbHelper.hasTable("state")){
            dbHelper.insertState(1,1,1,1,1,"over", 0);
        }
        database = dbHelper.getWritableDatabase();

        Cursor cursor;

        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = database.query("state", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);

                cursor = database.query("state", projection,
                        StateContract.idColumn + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                                selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);

        }

        // Ties the cursor to the requested URI so later notifyChange calls from insert or delete
        // mark it as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }
}
