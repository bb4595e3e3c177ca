package com.quanonix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.quanonix.transfer.OldPhoneBridge;
import com.quanonix.ui.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import providers.AlarmClockProvider;
import providers.BrowserProvider;
import providers.CalendarProvider;
import providers.ContactsProvider;
import providers.SmsProvider;
import providers.TaskProvider;

/**
 * The app as a user runs it: started from the launcher's MAIN/LAUNCHER intent, beside a paired old
 * Android phone (OldPhoneBridge: this app's own FdbtService answers on the RFCOMM socket the app
 * opens, from the contacts and events in the provider stand-ins). Each screen that shows is printed:
 * its title, tips, list rows and buttons, and any dialog over it. README: "Run the app".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void providersAndAFreshStart() {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ShadowContentResolver.registerProviderInternal("mms-sms", Robolectric.setupContentProvider(SmsProvider.class, "sms"));
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
        Robolectric.setupContentProvider(AlarmClockProvider.class, "com.htc.android.alarmclock");
        Robolectric.setupContentProvider(TaskProvider.class, "com.htc.task.dm");
        BaseActivity.innerMemory = null;
        BaseActivity.closeApp = false;
        BaseActivity.hasActivityParam = false;
        BaseActivity.resultOk = false;
    }

    @Test
    public void reportDoneEndsTheRunForTheCaller() throws Exception {
        com.quanonix.service.DMIPhone phone = new com.quanonix.service.DMIPhone();
        phone.btDevice = new com.quanonix.service.DMIBTDevice(null, "Old Android", "00:11:22:33:44:55");
        com.quanonix.service.DMIPhone.DMIPhoneModule contacts = new com.quanonix.service.DMIPhone.DMIPhoneModule(0);
        contacts.enabled = true;
        contacts.status = 1;
        contacts.writeCount = 3;
        phone.modules.add(contacts);
        BaseActivity.innerMemory = new java.util.HashMap();
        BaseActivity.innerMemory.put("phone_info", phone);
        Activity report = open(new Intent().setClassName(app, "com.quanonix.ui.ViewReport"));
        click(report, "Done");
        assertTrue(report.isFinishing());
        assertEquals("over/0", runState());
        assertEquals(0, lastResultBroadcast().getIntExtra("resultcode", 1));
    }

    // ---- the old phone ----

    /** A few contacts and events on the old phone, in the provider stand-ins its FdbtService reads. */
    private void oldPhoneData() {
        for (String[] c : new String[][] {{"Ann Lee", "5550101"}, {"Bob Ray", "5550102"}, {"Cy Dunn", "5550103"}}) {
            long id = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/raw_contacts"),
                    values("display_name", c[0])));
            resolver.insert(Uri.parse("content://com.android.contacts/data"), values("raw_contact_id", id,
                    "mimetype", "vnd.android.cursor.item/name", "data1", c[0]));
            resolver.insert(Uri.parse("content://com.android.contacts/data"), values("raw_contact_id", id,
                    "mimetype", "vnd.android.cursor.item/phone_v2", "data1", c[1], "data2", 2));
        }
        resolver.insert(Uri.parse("content://com.android.calendar/calendars"), values("name", "Phone", "visible", 1));
        long day = 86_400_000L;
        for (String title : new String[] {"Dentist", "Team lunch"}) {
            resolver.insert(Uri.parse("content://com.android.calendar/events"), values("calendar_id", 1, "title", title,
                    "dtstart", 1_790_000_000_000L + day, "dtend", 1_790_000_000_000L + day + 3_600_000L, "eventTimezone", "UTC"));
            day += 86_400_000L;
        }
    }

    /** The old phone, paired with this one: a phone by its Bluetooth class, named as its owner named it. */
    private BluetoothDevice pairedOldPhone() throws Exception {
        OldPhoneBridge.startServer();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Old Android");
        shadowOf(phone).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(java.util.Set.of(phone));
        adapter.setName("New Phone");
        return phone;
    }

    // ---- launching and walking ----

    /** The launcher's intent for this app, as the PackageManager resolves it. */
    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull(info);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the screen an intent names, as the system does, and prints it once it has settled. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        print(activity);
        return activity;
    }

    /** The next screen the app started, opened. */
    private Activity next() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's threads and the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.get());
    }

    /** Clicks the shown button with this label, on the screen or on the dialog over it. */
    private static void click(Activity activity, String label) {
        View button = find(topWindow(activity), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static View find(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- printing ----

    /** Prints the screen: its texts in order, list rows as "- row", buttons as [label]; then a showing dialog. */
    private static void print(Activity activity) {
        TextView title = activity.findViewById(com.quanonix.R.id.primary_title);
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName())
                .append(title == null ? "" : ": " + title.getText()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("  -- dialog\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown() || view.getId() == com.quanonix.R.id.primary_title) {
            return;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row);
                out.append("  - ").append(row.toString().trim().replace("\n  ", " ")).append('\n');
            }
        } else if (view instanceof Button) {
            out.append("  [").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---- what the caller gets back ----

    /** The run's state in the result provider: "state/resultcode". */
    private String runState() {
        try (Cursor c = resolver.query(Uri.parse("content://com.quanonix.provider/state"), null, null, null, null)) {
            c.moveToLast();
            return c.getString(c.getColumnIndexOrThrow("state")) + "/" + c.getInt(c.getColumnIndexOrThrow("resultcode"));
        }
    }

    private Intent lastResultBroadcast() {
        Intent result = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.quanonix.action.RESULT".equals(sent.getAction())) {
                result = sent;
            }
        }
        assertNotNull(result);
        return result;
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }
}
