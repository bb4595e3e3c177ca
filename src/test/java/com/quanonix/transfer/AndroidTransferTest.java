package com.quanonix.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.quanonix.calendar.ItemProvider;
import com.quanonix.data.FieldSet;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIMessage;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIRWService;
import com.quanonix.service.SvrAllInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import providers.StandInProviders;

/**
 * The transfer from an old Android phone: the phone is this app's own FdbtService, joined by
 * OldPhoneBridge; the new phone runs DMIRWService through its binder, as ViewReadWriteData does.
 * Both sides share the providers, so each copied item doubles its rows in the app's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class AndroidTransferTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /** Makes its contact longer than one OBEX packet. */
    private static final String LONG_NOTE = "Notes ".repeat(1000);
    private TransferRun run;

    @Before
    public void oldPhoneWithData() throws Exception {
        StandInProviders.install();
        store(0, set(1, "Ada", 2, "Lovelace", 104, "5550101", 3002, LONG_NOTE), set(1, "Alan", 2, "Turing", 104, "5550102"));
        store(1, set(1, "0", 11, "Rowing club", 101, "20240105T090000Z", 102, "20240105T100000Z"),
                set(1, "0", 11, "Dinner at Mirela's", 101, "20240106T180000Z", 102, "20240106T200000Z"),
                set(1, "0", 11, "Tax return due", 101, "20240107T090000Z", 102, "20240107T100000Z"));
        ContentValues weekly = new ContentValues();
        weekly.put("rrule", "FREQ=WEEKLY");
        resolver.update(Uri.parse("content://com.android.calendar/events"), weekly, "title = ?", new String[] {"Rowing club"});
        store(2, set(1, "1", 2, "1", 3, "5550101", 5, "20240105T090000", 7, "Hello"),
                set(1, "0", 2, "3", 3, "5550102", 5, "20240105T100000", 7, "Hi"));
        store(3, set(1, "Weather Oslo", 2, "http://weather.example/oslo"), set(1, "Soup recipes", 2, "http://soup.example/"));
        store(6, set(11, "Pay bills", 102, "20240105T090000Z", 206, "2"));
        store(8, set(10000, "{\"hour\":\"7\",\"minutes\":\"30\",\"enabled\":\"1\",\"message\":\"Wake up\"}"));
        OldPhoneBridge.startServer();
    }

    private static FieldSet set(Object... typeValue) {
        FieldSet set = new FieldSet();
        for (int i = 0; i < typeValue.length; i += 2) {
            set.addStringField((Integer) typeValue[i], (String) typeValue[i + 1]);
        }
        return set;
    }

    /** The old phone's data, stored by the app's own handler of the type in its account. */
    private void store(int type, FieldSet... items) {
        DMIPhone.DMIPhoneModule module = new DMIPhone.DMIPhoneModule(type);
        ItemProvider provider = new ItemProvider(context, type);
        module.createHandler(context, 0);
        provider.setServiceInfo(module.name, module.summary);
        for (FieldSet item : items) {
            assertTrue(provider.write(type, item, false) != 20019);
        }
        provider.write(type, null, true);
    }

    private int rows(String uri, String where, String... args) {
        Cursor c = resolver.query(Uri.parse(uri), null, where, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** The values of one column, in row order. */
    private List<String> column(String uri, String column) {
        List<String> values = new ArrayList<String>();
        Cursor c = resolver.query(Uri.parse(uri), new String[] {column}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    /** DMIRWService bound as ViewReadWriteData binds it, its messages recorded. */
    private SvrAllInterface transferService() throws Exception {
        run = new TransferRun(context);
        return run.binder;
    }

    /** An Android phone (communication "android") offering the given modules. */
    private DMIPhone androidPhone(int... types) {
        DMIPhone phone = new DMIPhone();
        phone.processType = "android";
        String address = "00:11:22:33:44:55";
        phone.btDevice = new DMIBTDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), "Old phone", address);
        for (int type : types) {
            DMIPhone.DMIPhoneModule module = new DMIPhone.DMIPhoneModule(type);
            module.createHandler(context, 0);
            module.enabled = true;
            phone.modules.add(module);
        }
        return phone;
    }

    /** Each module: 401, then 402 with its written count and success. */
    private void assertCopied(int module, int count) {
        boolean started = false;
        for (DMIMessage m : run.received(401)) {
            started |= m.arg1 == module;
        }
        assertTrue("401 for module " + module, started);
        for (DMIMessage m : run.received(402)) {
            if (m.arg1 == module) {
                assertEquals(count, m.arg2);
                assertEquals(1, ((DMIMsgParam) m.obj).type);
                return;
            }
        }
        throw new AssertionError("no 402 for module " + module);
    }

    /** Runs the main looper until a message what(arg1) arrives. */
    private DMIMessage await(int what, int arg1) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            for (DMIMessage m : run.received(what)) {
                if (m.arg1 == arg1) {
                    return m;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + what);
    }

    @Test
    public void contactsAreCopied() throws Exception {
        transferService().setPhone(androidPhone(0));
        run.awaitEnd();
        assertCopied(0, 2);
        assertFalse(run.received(406).isEmpty());
        assertEquals(1, run.received(405).size());
        assertEquals(4, rows("content://com.android.contacts/raw_contacts", "account_type = ?", "com.htc.android.pcsc"));
        assertEquals(2, rows("content://com.android.contacts/data", "mimetype = ? and data1 = ?", "vnd.android.cursor.item/note", LONG_NOTE));
    }

    @Test
    public void eventsAndTasksAreCopied() throws Exception {
        transferService().setPhone(androidPhone(1, 6));
        run.awaitEnd();
        assertCopied(1, 3);
        assertCopied(6, 1);
        List<String> titles = List.of("Rowing club", "Dinner at Mirela's", "Tax return due");
        assertEquals(titles, column("content://com.android.calendar/events", "title").subList(3, 6));
        assertEquals(2, rows("content://com.android.calendar/events", "rrule = ?", "FREQ=WEEKLY"));
        assertEquals(2, rows("content://com.htc.task.dm/TodoTask", null));
    }

    @Test
    public void messagesAreCopied() throws Exception {
        transferService().setPhone(androidPhone(2));
        run.awaitEnd();
        assertCopied(2, 2);
        assertEquals(2, rows("content://sms/inbox", null));
        assertEquals(2, rows("content://sms/sent", null));
    }

    @Test
    public void bookmarksAreCopied() throws Exception {
        transferService().setPhone(androidPhone(3));
        run.awaitEnd();
        assertCopied(3, 2);
        assertEquals(2, rows("content://browser/bookmarks", "title = ? and url = ?", "Weather Oslo", "http://weather.example/oslo"));
        assertEquals(2, rows("content://browser/bookmarks", "title = ? and url = ?", "Soup recipes", "http://soup.example/"));
    }

    /** As the UI does it: pause on leaving, then cancel and abort: nothing written, no further module. */
    @Test
    public void aCancelledRunEndsWith407() throws Exception {
        SvrAllInterface service = transferService();
        service.setPhone(androidPhone(0, 1));
        service.setMode(1);
        await(406, 80); // module 0 read and parsed, its writer held by the pause
        service.setMode(4);
        service.setMode(0);
        run.awaitEnd();
        assertFalse(run.received(407).isEmpty());
        assertTrue(run.received(405).isEmpty());
        assertEquals(1, run.received(401).size());
        assertTrue(run.received(402).isEmpty());
        assertEquals(2, rows("content://com.android.contacts/raw_contacts", "account_type = ?", "com.htc.android.pcsc"));
    }
}
