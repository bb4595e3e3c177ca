package com.quanonix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result provider, reached as another app reaches it: through a ContentResolver and the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ResultCodeProviderTest {
    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri state = Uri.parse("content://com.quanonix.provider/state");

    private static ContentValues row(String state, int resultCode) {
        ContentValues values = new ContentValues();
        values.put("phonebook", 0);
        values.put("calendar", 0);
        values.put("sms", 0);
        values.put("bookmark", 0);
        values.put("task", 0);
        values.put("state", state);
        values.put("resultcode", resultCode);
        return values;
    }

    @Test
    public void firstQuerySeedsTheStateRow() {
        try (Cursor c = resolver.query(state, null, null, null, null)) {
            assertNotNull(c);
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("over", c.getString(c.getColumnIndexOrThrow("state")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("phonebook")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("resultcode")));
        }
        assertEquals("vnd.android.cursor.item/vnd.quanonix.provider.state",
                resolver.getType(ContentUris.withAppendedId(state, 1)));
    }

    /** The updates of a run (MessageHandler's per data type, AppFinisher's at the end) land before any app has queried. */
    @Test
    public void aRunEndedBeforeAnyQueryIsKept() {
        StateDbHelper dataProvider = new StateDbHelper(RuntimeEnvironment.getApplication());
        dataProvider.updateField("sms", -1);
        dataProvider.updateState(10, 10, 10, 10, 10, "over", -1);
        try (Cursor c = resolver.query(state, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("over/-1/-1", c.getString(c.getColumnIndexOrThrow("state")) + "/"
                    + c.getInt(c.getColumnIndexOrThrow("resultcode")) + "/" + c.getInt(c.getColumnIndexOrThrow("sms")));
        }
    }

    @Test
    public void insertQueryWithSelectionAndDelete() {
        resolver.query(state, null, null, null, null).close();
        Uri inserted = resolver.insert(state, row("running", -1));
        assertEquals(2, ContentUris.parseId(inserted));

        try (Cursor c = resolver.query(state, new String[] {"state"}, "resultcode=?",
                new String[] {"-1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("running", c.getString(0));
        }
        try (Cursor c = resolver.query(inserted, null, "state=?", new String[] {"running"}, null)) {
            assertEquals(1, c.getCount());
        }

        assertEquals(0, resolver.delete(inserted, "state=?", new String[] {"over"}));
        assertEquals(1, resolver.delete(inserted, null, null));
        try (Cursor c = resolver.query(state, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, resolver.delete(state, "state=?", new String[] {"over"}));
    }

    @Test
    public void unknownUriIsRefused() {
        Uri other = Uri.parse("content://com.quanonix.provider/other");
        for (Runnable call : new Runnable[] {
                () -> resolver.insert(other, row("x", 0)),
                () -> resolver.delete(other, null, null),
                () -> resolver.query(other, null, null, null, null)}) {
            try {
                call.run();
                throw new AssertionError("accepted " + other);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("Unknown URI"));
            }
        }
    }
}
