package com.quanonix.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.DmiHandler;
import com.quanonix.bluetooth.OldPhone;
import com.quanonix.bluetooth.SyncMLPhone;
import com.quanonix.bluetooth.VxxPhone;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIMessage;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.PhoneTaskModule;
import com.quanonix.xmlbuild.XmlElement;

import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import providers.StandInProviders;

/** The transfer from a Sony Ericsson over SyncML (SyncMLSNEReadThread), run by DMIRWService through its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class SyncMLTransferTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static final String DENTIST = VxxPhone.vcalendar(new String[] {"Dentist", "20260105T090000Z", "20260105T100000Z", ""});

    @Test
    public void sneCalendarIsCopied() throws Exception {
        SyncMLPhone k800 = SyncMLPhone.client(new String[0], DENTIST,
                VxxPhone.vcalendar(new String[] {"Team lunch", "20260106T120000Z", "20260106T130000Z", ""}));
        DMIMessage result = transferCalendar(k800);

        assertEquals(List.of(1, 2, 1), List.of(result.arg1, result.arg2, ((DMIMsgParam) result.obj).type));
        assertEquals(2, events("Dentist", "Team lunch"));
        // the SNE session: the app's sync Alert carries the Next anchor only (no Last, no Type); three messages, each answered
        assertEquals(3, k800.received.size());
        XmlElement alertItem = k800.received.get(0).getRootElement().getChild("SyncBody").getChild("Alert").getChild("Item");
        assertEquals("0", alertItem.getChild("Meta").getChild("Anchor").getChild("Next").getValue());
        assertNull(alertItem.getChild("Meta").getChild("Anchor").getChild("Last"));
        assertNull(alertItem.getChild("Meta").getChild("Type"));
    }

    /** A phone that refuses the GET of its message (403 Forbidden): the module fails, nothing is written. */
    @Test
    public void aRefusedGetFailsTheModule() throws Exception {
        SyncMLPhone k800 = SyncMLPhone.client(new String[0], DENTIST);
        DMIMessage result = transferCalendar(request -> (request[0] & 0x7F) == 0x03 ? new byte[] {(byte) 0xC3, 0, 3} : k800.apply(request));

        assertEquals(List.of(1, 0, 0), List.of(result.arg1, result.arg2, ((DMIMsgParam) result.obj).type));
        assertEquals(0, events("Dentist"));
    }

    /** A second transfer in the same process (PhoneTaskModule's runner kept), the calendar now left out: nothing runs. */
    @Test
    public void aSecondRunLeavesOutADisabledModule() throws Exception {
        transferCalendar(SyncMLPhone.client(new String[0], DENTIST));
        TransferRun run = new TransferRun(context);
        run.binder.setPhone(k800i(new DMIPhone.DMIPhoneModule(1)));
        run.awaitEnd();

        assertEquals(List.of(), run.received(402));
        assertEquals(1, events("Dentist"));
    }

    /** The K800i's calendar module (as the pairing identifies it from ReturnString.xml) through DMIRWService; its 402. */
    private DMIMessage transferCalendar(Function<byte[], byte[]> syncMLClient) throws Exception {
        StandInProviders.install();
        OldPhone.services.clear();
        OldPhone.services.put(SyncMLPhone.SYNCML_CLIENT, syncMLClient);
        DMIPhone.DMIPhoneModule calendar = new DMIPhone.DMIPhoneModule(1);
        calendar.mode = "sne_calendar_1";
        calendar.enabled = true;

        ReflectionHelpers.setStaticField(PhoneTaskModule.class, "taskRunner", new DmiHandler()); // a fresh process's
        TransferRun run = new TransferRun(context);
        run.binder.setPhone(k800i(calendar));
        run.awaitEnd();
        return run.received(402).get(0);
    }

    private static DMIPhone k800i(DMIPhone.DMIPhoneModule calendar) {
        DMIPhone phone = new DMIPhone();
        phone.processType = "sne_syncml";
        phone.btDevice = new DMIBTDevice(OldPhone.device(), "K800i", "00:11:22:33:44:55");
        phone.modules.add(calendar);
        return phone;
    }

    private int events(String... titles) {
        String where = "title in (" + String.join(", ", java.util.Collections.nCopies(titles.length, "?")) + ")";
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, where, titles, null)) {
            return c.getCount();
        }
    }
}
