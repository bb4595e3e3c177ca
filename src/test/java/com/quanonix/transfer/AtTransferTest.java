package com.quanonix.transfer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanonix.bluetooth.AtPhone;
import com.quanonix.bluetooth.OldPhone;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIPhone;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import providers.StandInProviders;

/** The transfer from a phone read with AT commands (AtPhone on its DUN port), run by DMIRWService through its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class AtTransferTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The SMS module of the V600 record: its script lists the messages, CATParser maps them, the SMS handler writes them, each to its box. */
    @Test
    public void messagesAreCopied() throws Exception {
        StandInProviders.install();
        AtPhone.install(new String[0][], new String[][] {{"REC UNREAD", "5550101", "Hello"}, {"REC READ", "5550102", "Hi there"},
                {"STO SENT", "5550103", "On my way"}, {"STO UNSENT", "5550104", "Not yet"}},
                Set.of());
        DMIPhone phone = new DMIPhone();
        phone.processType = "at";
        phone.btDevice = new DMIBTDevice(OldPhone.device(), "V600", "00:11:22:33:44:55");
        DMIPhone.DMIPhoneModule module = new DMIPhone.DMIPhoneModule(2);
        module.createHandler(context, 0);
        module.enabled = true;
        module.mode = "moto_p2k_sms";
        phone.modules.add(module);

        TransferRun run = new TransferRun(context);
        run.binder.setPhone(phone);
        run.awaitEnd();
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "address")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("5550101 Hello 0", c.getString(c.getColumnIndexOrThrow("address")) + " "
                    + c.getString(c.getColumnIndexOrThrow("body")) + " " + c.getString(c.getColumnIndexOrThrow("read")));
            c.moveToNext();
            assertEquals("5550102 Hi there 1", c.getString(c.getColumnIndexOrThrow("address")) + " "
                    + c.getString(c.getColumnIndexOrThrow("body")) + " " + c.getString(c.getColumnIndexOrThrow("read")));
        }
        assertEquals("5550103 On my way", only("content://sms/sent"));
        assertEquals("5550104 Not yet", only("content://sms/draft"));
    }

    private String only(String folder) {
        try (Cursor c = context.getContentResolver().query(Uri.parse(folder), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow("address")) + " " + c.getString(c.getColumnIndexOrThrow("body"));
        }
    }
}
