/*
 * Column names for the bookmark provider, kept as package-visible statics and used by BookmarkSync
 * and AlarmSync.
 */
package com.quanonix.calendar;

import android.net.Uri;

public class BookmarkColumns
{
    static String idColumn = "_id";
    static String titleColumn = "title";
    static String createdColumn = "created";
    static String urlColumn = "url";
    static String faviconColumn = "favicon";
    static String isBookmarkColumn = "bookmark";
    static Uri contentUri = null;
}
