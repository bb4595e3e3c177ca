package com.quanonix.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.quanonix.bluetooth.FbusPhone.entry;
import static com.quanonix.bluetooth.FbusPhone.number;
import static com.quanonix.bluetooth.FbusPhone.text;
import static com.quanonix.bluetooth.FbusPhone.time;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.quanonix.DmiHandler;
import com.quanonix.RIMReadThread;
import com.quanonix.bluetooth.AtPhone;
import com.quanonix.bluetooth.BluetoothConfig;
import com.quanonix.bluetooth.BluetoothHelper;
import com.quanonix.bluetooth.FbusPhone;
import com.quanonix.bluetooth.MotSamPhone;
import com.quanonix.bluetooth.OldPhone;
import com.quanonix.bluetooth.SyncMLPhone;
import com.quanonix.bluetooth.VxxPhone;
import com.quanonix.calendar.ItemProvider;
import com.quanonix.data.FieldSet;
import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIRWService;
import com.quanonix.service.DMIService;
import com.quanonix.service.PhoneTaskModule;
import com.quanonix.transfer.OldPhoneBridge;
import com.quanonix.transfer.TransferRun;
import com.quanonix.ui.BaseActivity;
import com.quanonix.ui.PausableHandler;
import com.quanonix.ui.ViewReadWriteData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import providers.StandInProviders;

/**
 * The app as a user runs it: started from the launcher's MAIN/LAUNCHER intent, beside a paired old
 * Android phone (OldPhoneBridge: this app's own FdbtService answers on the RFCOMM socket the app
 * opens, from the contacts and events in the provider stand-ins). Each screen that shows is printed:
 * its title, tips, list rows and buttons, and any dialog over it. README: "Run the app".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Socket.class})
public class StartFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void providersAndAFreshStart() {
        StandInProviders.install();
        BaseActivity.innerMemory = null;
        BaseActivity.closeApp = false;
        BaseActivity.hasActivityParam = false;
        BaseActivity.resultOk = false;
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        // A fresh process (the app ends its process on Done): no screen of an earlier run is still registered
        // with the services, nothing is cached, the transfer screen's static rows are empty, the Bluetooth helper and the
        // transfer runner are new.
        RemoteCallbackList<?> callbacks = ReflectionHelpers.getStaticField(DMIService.class, "remoteCallbacks");
        callbacks.kill();
        ((List<?>) ReflectionHelpers.getStaticField(DMIService.class, "clients")).clear();
        ((PausableHandler) ReflectionHelpers.getStaticField(DMIService.class, "noopCallback")).resume();
        ReflectionHelpers.setStaticField(ViewReadWriteData.class, "moduleList", new ArrayList<>());
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneTaskModule.class, "taskRunner", new DmiHandler());
    }

    /** Jobs 1-5: launcher, permission, Bluetooth on, the paired phone, pairing, transfer, report, Done. */
    @Test
    @Config(shadows = OldPhoneBridge.Device.class)
    public void launchToReport() throws Exception {
        oldPhoneData();
        paired(oldPhone());
        BluetoothAdapter.getDefaultAdapter().disable();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        ActivityController<? extends Activity> launched = launch(launcherIntent());
        Activity asking = launched.get();
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        System.out.println("  (the system asks for access to contacts; the user allows it)");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        shadowOf(app).clearNextStartedActivities();
        asking.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> launched.get() != asking);
        Activity start = launched.get();
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isEnabled() && shownButton(launched.get(), "OK"));
        assertTrue(print(start).contains("Make your old phone visible and search for New\u00a0Phone."));
        click(start, "OK");
        next();
        Activity report = transferToReport();
        assertTrue(screen(report).contains(" Contacts and Calendar "));
        assertTrue(screen(report).contains("  contacts\n  3\n"));
        click(report, "Done");
        waitFor(() -> launched.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(launched.get()).getResultCode());
        assertEquals(-1, lastResultBroadcast().getIntExtra("resultcode", 1));
        assertEquals("over/-1", runState());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        System.out.println("  (DMIUI result -1 to the caller; RESULT broadcast -1; provider state over/-1; Bluetooth off again)");
    }

    /** Job 2: started for an Apple phone, the app scans; the phone found is chosen, and Next pairs with it. */
    @Test
    @Config(shadows = OldPhoneBridge.Device.class)
    public void appleStartScansAndChoosesThePhone() throws Exception {
        BluetoothDevice phone = oldPhone();
        Activity start = open(launcherIntent().putExtra("manufacturer", "apple"));
        click(start, "Next");
        Activity scan = next();
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        System.out.println("  (the radio finds the old phone)");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        print(scan);
        choose(scan, "Old Android");
        click(scan, "Next");
        Activity pairing = next();
        assertEquals("com.quanonix.ui.ViewPairingWith", pairing.getClass().getName());
    }

    /** Job 3, unsupported: a paired phone whose model (asked over DUN) is not in ReturnString.xml. */
    @Test
    @Config(shadows = OldPhone.class)
    public void unknownModelEndsOnNotSupported() throws Exception {
        OldPhone.services.clear();
        pairedPhoneOfModel("Nokia 6300");
        Activity notSupported = next();
        assertEquals("com.quanonix.ui.ViewNotSupportedModel", notSupported.getClass().getName());
        click(notSupported, "OK");
        assertEquals(0, lastResultBroadcast().getIntExtra("resultcode", 1));
    }

    /** Job 9, PBAP: a paired phone whose model (asked over DUN) is read over PBAP; its vCards become contacts. */
    @Test
    @Config(shadows = OldPhone.class)
    public void pbapPhoneToReport() throws Exception {
        vxxPhoneToReport("Pbap Phone", BluetoothConfig.ALTERNATE_UUID, VxxPhone.vcard("2.1", "Lee", "Ann", "5550101")
                + VxxPhone.vcard("3.0", "Ray", "Bob", "5550102"));
        assertEquals(1, rows("content://com.android.contacts/data", "data2 = ? and data3 = ?", "Ann", "Lee"));
        assertEquals(1, rows("content://com.android.contacts/data", "data1 = ?", "5550102"));
    }

    /** Job 9, OBEX: a paired phone read over OBEX; its vCards become contacts and its vCalendar events. */
    @Test
    @Config(shadows = OldPhone.class)
    public void obexPhoneToReport() throws Exception {
        vxxPhoneToReport("Obex Phone", "00001104-0000-1000-8000-00805F9B34FB",
                VxxPhone.vcard("2.1", "Lee", "Ann", "5550101") + VxxPhone.vcard("2.1", "Ray", "Bob", "5550102"),
                VxxPhone.vcalendar(new String[] {"Standup", "20260105T090000Z", "20260105T091500Z", "W1 MO WE 20261231T000000Z"},
                        new String[] {"Dentist", "20260107T140000Z", "20260107T150000Z", ""}));
        assertEquals(1, rows("content://com.android.contacts/data", "data2 = ? and data3 = ?", "Bob", "Ray"));
        // The route transfers the phone's first data type (its contacts); the phone's calendar then
        // through the transfer service as ViewReadWriteData runs it, its vCalendar being the next object served.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(DMIService.class, "remoteCallbacks"), "mKilled", false);
        ReflectionHelpers.setStaticField(PhoneTaskModule.class, "taskRunner", new DmiHandler()); // a fresh process's
        DMIPhone phone = new DMIPhone();
        phone.processType = "obex";
        phone.btDevice = new DMIBTDevice(OldPhone.device(), "Obex Phone", OldPhone.device().getAddress());
        DMIPhone.DMIPhoneModule calendar = new DMIPhone.DMIPhoneModule(1);
        calendar.createHandler(app, 0);
        calendar.enabled = true;
        phone.modules.add(calendar);
        TransferRun run = new TransferRun(app);
        run.binder.setPhone(phone);
        run.awaitEnd();
        assertTrue(run.received(402).stream().anyMatch(m -> m.arg2 == 2));
        assertEquals(1, rows("content://com.android.calendar/events", "title = ? and rrule like ?", "Standup", "FREQ=WEEKLY%BYDAY=MO,WE%"));
        assertEquals(1, rows("content://com.android.calendar/events", "title = ?", "Dentist"));
    }

    /** From the launcher to the report and Done, beside a paired phone of this model serving these objects (in order). */
    private void vxxPhoneToReport(String model, String service, String... objects) throws Exception {
        OldPhone.services.clear();
        OldPhone.services.put(UUID.fromString(BluetoothConfig.WHITELIST_ENTRY), VxxPhone.dun(model));
        OldPhone.services.put(UUID.fromString(service), VxxPhone.obex(objects));
        OldPhone.device();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        shadowOf(paired(namedPhone())).setName(model);
        ActivityController<? extends Activity> launched = launchAndChoose();
        Activity report = transferToReport();
        assertTrue(screen(report).contains("  contacts\n  2\n"));
        click(report, "Done");
        waitFor(() -> launched.get().isFinishing());
        assertEquals(-1, lastResultBroadcast().getIntExtra("resultcode", 1));
    }

    private int rows(String uri, String where, String... args) {
        try (Cursor c = resolver.query(Uri.parse(uri), null, where, args, null)) {
            return c.getCount();
        }
    }

    /** Job 9, AT phones: a paired phone of an AT model (V600, asked over DUN) to the report; its contacts in the provider. */
    @Test
    @Config(shadows = OldPhone.class)
    public void atPhoneLaunchToReport() throws Exception {
        AtPhone.install(new String[][] {{"Ann Lee", "5550101"}, {"Bob Ray", "5550102"}},
                new String[0][], java.util.Set.of());
        ActivityController<? extends Activity> launched = pairedPhone();
        Activity report = transferToReport();
        assertTrue(screen(report).contains("  contacts\n  2\n"));
        assertEquals(1, rows("content://com.android.contacts/data", "data2 = ?", "Bob Ray"));
        click(report, "Done");
        waitFor(() -> launched.get().isFinishing());
    }

    /** Job 9, Motorola SyncML: a paired Motorola (AT+MSYNC, then SyncML over OBEX) to the report. */
    @Test
    @Config(shadows = OldPhone.class)
    public void motorolaSyncMLPhoneToReport() throws Exception {
        motSamPhoneToReport("\"GSM900\",\"GSM1800\",\"GSM1900\",\"MODEL=V3xx\"");
    }

    /** Job 9, Samsung SyncML: a paired Samsung (AT+SYNCML, then SyncML over OBEX) to the report. */
    @Test
    @Config(shadows = OldPhone.class)
    public void samsungSyncMLPhoneToReport() throws Exception {
        motSamPhoneToReport("SGH-E250");
    }

    /** The phone's model (AT+GMM) picks its record; its three contacts come over SyncML into the provider. */
    private void motSamPhoneToReport(String model) throws Exception {
        MotSamPhone.offer(model, new MotSamPhone(VxxPhone.vcard("2.1", "Lee", "Ann", "5550101"),
                VxxPhone.vcard("2.1", "Ray", "Bob", "5550102"), VxxPhone.vcard("2.1", "Dunn", "Cy", "5550103")));
        ActivityController<? extends Activity> launched = pairedPhone();
        Activity report = transferToReport();
        assertTrue(screen(report).contains("  contacts\n  3\n"));
        for (String[] name : new String[][] {{"Ann", "Lee"}, {"Bob", "Ray"}, {"Cy", "Dunn"}}) {
            assertEquals(1, rows("content://com.android.contacts/data", "data2 = ? and data3 = ?", name));
        }
    }

    /** Job 9, FBUS: a paired Nokia, identified by its model over DUN, whose calendar is read over FBUS frames and parsed
     * by fbus.FBusCalendar, goes from the launcher to the report; its events are in the calendar. */
    @Test
    @Config(shadows = OldPhone.class)
    public void fbusPhoneToReport() throws Exception {
        OldPhone.services.clear();
        OldPhone.services.put(OldPhone.SERIAL_PORT, FbusPhone.calendar(
                entry(number(2, 1), text(1, "Dentist"), time(1, 2026, 1, 5, 9, 0), time(2, 2026, 1, 5, 10, 0)),
                entry(number(2, 1), text(1, "Team lunch"), time(1, 2026, 1, 6, 12, 0), time(2, 2026, 1, 6, 13, 0),
                        number(4, 3), number(5, 1))));
        ActivityController<? extends Activity> launched = pairedPhoneOfModel("Nokia 6230i");
        Activity transfer = next();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        print(transfer);
        Activity report = next();
        assertTrue(screen(transfer).contains("  - Calendar 2\n")); // the report's rows are the contacts' alone
        assertTrue(screen(report).contains("Your data was transferred"));
        assertEquals(1, rows("content://com.android.calendar/events", "title = ? and dtstart = ?", "Dentist", "1767603600000")); // 09:00 UTC
        assertEquals(1, rows("content://com.android.calendar/events", "title = ? and rrule like ?", "Team lunch", "FREQ=WEEKLY%"));
        click(report, "Done");
        waitFor(() -> launched.get().isFinishing());
    }

    /** Job 9, RIM: a BlackBerry greets, but the handshake's commands are stripped (empty) in RIMReadThread, so the
     * phone has nothing to answer; the module ends with its error result and the app goes on to the report. */
    @Test
    @Config(shadows = OldPhone.class)
    public void rimPhoneFailsItsHandshakeAndTheReportFollows() throws Exception {
        OldPhone.services.clear();
        OldPhone.services.put(OldPhone.SERIAL_PORT, request -> null);
        OldPhone.greetings.put(OldPhone.SERIAL_PORT, new byte[] {(byte) 0xD9, (byte) 0xAE, (byte) 0xFB, (byte) 0xC1, 0, 0, 0, (byte) 0xCE});
        try {
            pairedPhoneOfModel("BlackBerry 8800");
            Activity transfer = next();
            // The reader sends each unanswered packet again 3 times, 10 s apart: some 40 s before the module ends.
            for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            print(transfer);
            Activity report = next();
            assertTrue(screen(report).contains("Some data could not be transferred: Contacts."));
        } finally {
            OldPhone.greetings.clear();
        }
    }

    /** RIM framing of the read request with a service id 0x85 and a module id 0x12 0x90: the CRC (polynomial 0x8408,
     * reflected, start 0xAE9E, end XOR 0x07F0) over the unsigned bytes is 0x8692, written low byte first between the
     * frame's start and end marks. */
    @Test
    public void rimFramesBytesOf0x80AndUpUnderTheirCrc() {
        TransferConfig config = new TransferConfig();
        config.context = app;
        config.device = "00:11:22:33:44:55";
        RIMReadThread reader = new RIMReadThread(new SyncSession(0, "phonebook", config));
        byte[] frame = ReflectionHelpers.callInstanceMethod(reader, "framePacket", ReflectionHelpers.ClassParameter.from(
                byte[].class, new byte[] {0x40, (byte) 0x85, 0x00, 0x03, 0x4f, 0x12, (byte) 0x90, 0x00, 0x00}));
        assertArrayEquals(new byte[] {(byte) 0xd9, (byte) 0xae, (byte) 0xfb, 0x40, (byte) 0x85, 0x00, 0x03, 0x4f, 0x12,
                (byte) 0x90, (byte) 0x92, (byte) 0x86, (byte) 0xbf, (byte) 0xea, (byte) 0x9d}, frame);
    }

    /** A paired phone that answers AT+GMM on DUN with its model: launched, chosen, and being identified. */
    private ActivityController<? extends Activity> pairedPhoneOfModel(String model) throws Exception {
        OldPhone.services.put(UUID.fromString(BluetoothConfig.WHITELIST_ENTRY), VxxPhone.dun(model));
        return pairedPhone();
    }

    /** The paired phone of the services given: launched, chosen, and being identified. */
    private ActivityController<? extends Activity> pairedPhone() throws Exception {
        OldPhone.device();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        paired(namedPhone());
        return launchAndChoose();
    }

    /** Launched from the launcher, the paired phone chosen in the list: the pairing screen opens. */
    private ActivityController<? extends Activity> launchAndChoose() throws Exception {
        ActivityController<? extends Activity> launched = launch(launcherIntent());
        waitFor(() -> shownButton(launched.get(), "OK"));
        click(launched.get(), "OK");
        next();
        return launched;
    }

    /** The transfer screen that follows the pairing, printed once the transfer ends; the report that opens then. */
    private Activity transferToReport() throws Exception {
        Activity transfer = next();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        print(transfer);
        return next();
    }

    // ---- the old phone ----

    /** A few contacts and events on the old phone, stored by the app's own handlers in its account there. */
    private void oldPhoneData() {
        store(0, set(1, "Ann", 2, "Lee", 104, "5550101"), set(1, "Bob", 2, "Ray", 104, "5550102"), set(1, "Cy", 2, "Dunn", 104, "5550103"));
        store(1, set(1, "0", 11, "Dentist", 101, "20260105T090000Z", 102, "20260105T100000Z"),
                set(1, "0", 11, "Team lunch", 101, "20260106T120000Z", 102, "20260106T130000Z"));
    }

    private void store(int type, FieldSet... items) {
        DMIPhone.DMIPhoneModule module = new DMIPhone.DMIPhoneModule(type);
        ItemProvider provider = new ItemProvider(app, type);
        module.createHandler(app, 0);
        provider.setServiceInfo(module.name, module.summary);
        for (FieldSet item : items) {
            provider.write(type, item, false);
        }
        provider.write(type, null, true);
    }

    private static FieldSet set(Object... typeValue) {
        FieldSet set = new FieldSet();
        for (int i = 0; i < typeValue.length; i += 2) {
            set.addStringField((Integer) typeValue[i], (String) typeValue[i + 1]);
        }
        return set;
    }

    /** The old Android phone nearby: a phone by its Bluetooth class, named as its owner named it. */
    private BluetoothDevice oldPhone() throws Exception {
        OldPhoneBridge.startServer();
        return namedPhone();
    }

    private BluetoothDevice namedPhone() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.setName("New Phone");
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Old Android");
        shadowOf(phone).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
        return phone;
    }

    /** The phone, paired with this one. */
    private static BluetoothDevice paired(BluetoothDevice phone) {
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Set.of(phone));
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

    /** The service each screen starts and binds (the system would create it and hand its binder over). */
    private static final Map<String, String> SERVICE_OF = Map.of("com.quanonix.ui.ViewSelectYourPhone",
            "com.quanonix.service.DMIScanService", "com.quanonix.ui.ViewPairingWith", "com.quanonix.service.DMIPairQueryService",
            "com.quanonix.ui.ViewReadWriteData", "com.quanonix.service.DMIRWService");

    /** Starts the screen an intent names, as the system does (with its service), and prints it once it has settled. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (SERVICE_OF.containsKey(name)) {
            // Each service starts afresh (its own process on a device): the callback list an earlier one killed is alive.
            ReflectionHelpers.setField(ReflectionHelpers.getStaticField(DMIService.class, "remoteCallbacks"), "mKilled", false);
            Intent bind = new Intent().setClassName(app, SERVICE_OF.get(name));
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(SERVICE_OF.get(name)), bind)
                    .create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        idle();
        print(controller.get());
        return controller;
    }

    private Activity open(Intent intent) throws Exception {
        return launch(intent).get();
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

    /** Lets the app's threads and the main looper run until the condition holds (at most about a minute). */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 1200 && !(met = condition.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /** Chooses the list row with this text. */
    private static void choose(Activity activity, String row) {
        AbsListView list = activity.findViewById(com.quanonix.R.id.ListViewSelect);
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    /** Clicks the shown button with this label, on the screen or on the dialog over it. */
    private static void click(Activity activity, String label) {
        View button = find(topWindow(activity), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    private static boolean shownButton(Activity activity, String label) {
        return find(topWindow(activity), label) != null;
    }

    /** The dialogs showing over this screen, oldest first. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == activity && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static View topWindow(Activity activity) {
        List<Dialog> shown = dialogs(activity);
        return shown.isEmpty() ? activity.getWindow().getDecorView() : shown.get(shown.size() - 1).getWindow().getDecorView();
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
    private static String print(Activity activity) {
        String shown = screen(activity);
        System.out.print(shown);
        return shown;
    }

    private static String screen(Activity activity) {
        TextView title = activity.findViewById(com.quanonix.R.id.primary_title);
        StringBuilder out = new StringBuilder("== ").append(activity.getClass().getSimpleName())
                .append(title == null ? "" : ": " + title.getText()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : dialogs(activity)) {
            out.append("  -- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || view.getId() == com.quanonix.R.id.primary_title) {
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
            if (((Button) view).getText().length() > 0) {
                out.append("  [").append(((Button) view).getText()).append("]\n");
            }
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

    // ---- SyncML phones ----

    /** Job 9, SyncML: a paired Nokia, identified by its model over DUN, syncs its contacts over SyncML on OBEX
     * (SyncML12ReadThread, the vCard parser); launcher to report, the contacts in the provider. */
    @Test
    @Config(shadows = OldPhone.class)
    public void syncMLPhoneToReport() throws Exception {
        OldPhone.services.clear();
        OldPhone.services.put(SyncMLPhone.SYNCML_CLIENT, SyncMLPhone.client(new String[] {VxxPhone.vcard("2.1", "Lee", "Ann", "5550101"),
                VxxPhone.vcard("2.1", "Ray", "Bob", "5550102")}));
        ActivityController<? extends Activity> launched = pairedPhoneOfModel("Nokia E51");
        Activity report = transferToReport();
        assertTrue(screen(report).contains("  contacts\n  2\n"));
        click(report, "Done");
        waitFor(() -> launched.get().isFinishing());
        assertEquals(-1, lastResultBroadcast().getIntExtra("resultcode", 1));
        assertEquals(1, rows("content://com.android.contacts/data", "data2 = ? and data3 = ?", "Ann", "Lee"));
        assertEquals(1, rows("content://com.android.contacts/data", "data1 = ?", "5550102"));
    }
}
