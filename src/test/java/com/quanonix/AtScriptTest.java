package com.quanonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quanonix.atparser.AtCommandParser;
import com.quanonix.bluetooth.AtPhone;
import com.quanonix.bluetooth.OldPhone;
import com.quanonix.data.SyncSession;
import com.quanonix.data.TransferConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The AT script runner: AtCommandParser running an ATCommand.xml policy through ATReadThread on the phone's DUN port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldPhone.class)
public class AtScriptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String[][] CONTACTS = {{"Ann", "5550101"}, {"Bob", "5550102"}, {"Cy", "5550103"}};

    @After
    public void tearDown() {
        OldPhone.services.clear();
        ParseThread.clearQueues();
        ParseThread.lastItemCount = 0;
        BaseThread.lastStatus = -1;
    }

    private ATReadThread reader(String policy) {
        TransferConfig config = new TransferConfig();
        config.context = app;
        config.handler = new Handler(Looper.getMainLooper());
        config.device = OldPhone.device().getAddress();
        config.deviceUuids[0] = policy;
        SyncSession session = new SyncSession(0, "phonebook", config);
        session.componentSettings.uuids = new String[] {AtPhone.DUN.toString()};
        return new ATReadThread(session);
    }

    /** An init command with result="true" whose reply lacks OK ends the script: nothing more is asked, the port is closed. */
    @Test
    public void anInitReplyWithoutOkEndsTheScript() throws Exception {
        AtPhone.install(CONTACTS, new String[0][], Set.of("AT+CPBS=\"ME\"\r"));
        ATReadThread reader = reader("moto_p2k_pb");
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread script = new Thread(() -> {
            try {
                new AtCommandParser(app, reader).execute("moto_p2k_pb");
            } catch (Throwable e) {
                thrown.set(e);
            }
        });
        script.start();
        while (script.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            script.join(50);
        }
        assertTrue(thrown.get() instanceof CommandException);
        assertEquals(List.of("ATE0\r", "AT+CPBS=\"ME\"\r"), AtPhone.commands);
        assertEquals(104, reader.connection.send("AT\r".getBytes(), 1000));
    }

    /**
     * AT+CPBR is paged by the used and total capacity the query stored: pages of 10 up to the total, the last one
     * clamped; it stops once the parser has counted the used entries, and asks nothing when none are used.
     */
    @Test
    public void phonebookReadIsPagedByUsedAndTotalCapacity() throws Throwable {
        AtPhone.install(CONTACTS, new String[0][], Set.of());
        assertEquals(List.of("AT+CPBR=1,10\r", "AT+CPBR=11,20\r", "AT+CPBR=21,25\r"), pages("3", 0));
        assertEquals(List.of("AT+CPBR=1,10\r"), pages("3", 3));
        assertEquals(List.of(), pages("0", 0));
    }

    /** The user stopping the read while a page is fetched ends it as a cancel, not as a failure. */
    @Test
    public void aStopWhilePagingIsACancel() throws Throwable {
        OldPhone.services.put(AtPhone.DUN, request -> {
            BaseThread.lastStatus = 0;
            return null;
        });
        ATReadThread reader = connected();
        try {
            reader.sendReadComm("AT+CPBR=", "10", "3", "1", "10", "3000");
            fail("no exception");
        } catch (CommandException e) {
            assertTrue(e instanceof ObexCancelException);
        }
        reader.closeConnection();
    }

    /**
     * A total written with a thousands comma is read as one number, and a query the phone leaves unanswered stores
     * nothing from the reply before it: the read still pages by the values of the answered query.
     */
    @Test
    public void capacitiesComeOnlyFromTheirOwnReply() throws Throwable {
        AtPhone.install(CONTACTS, new String[0][], Set.of());
        Function<byte[], byte[]> phone = OldPhone.services.get(AtPhone.DUN);
        OldPhone.services.put(AtPhone.DUN, request -> new String(request).equals("AT+CPBS?\r")
                ? "\r\n+CPBS: \"ME\",3,1,000\r\n\r\nOK\r\n".getBytes()
                : new String(request).equals("AT+CPMS?\r") ? null : phone.apply(request));
        ATReadThread reader = connected();
        ArrayList<String> keys = new ArrayList<>(List.of("used:0", "total:1"));
        reader.sendCommThenPutDataInMap("AT+CPBS?\\r", "\\+CPBS: \"\\w+\",(\\d+),([\\d,]+)", "", keys, "1", "false", "3000", null, null);
        reader.sendCommThenPutDataInMap("AT+CPMS?\\r", "\\+CPMS: \"\\w+\",(\\d+),(\\d+)", "", keys, "1", "false", "300", null, null);
        ParseThread.lastItemCount = 3;
        AtPhone.commands.clear();
        reader.sendReadComm("AT+CPBR=", "total", "used", "991", "10", "3000");
        reader.closeConnection();
        assertEquals(List.of("AT+CPBR=991,1000\r"), AtPhone.commands);
    }

    private ATReadThread connected() throws Throwable {
        ATReadThread reader = reader("moto_p2k_pb");
        reader.connection.openPort(AtPhone.DUN, false);
        reader.setCallbackText("\\r\\nOK\\r\\n,\\r\\nERROR\\r\\n");
        return reader;
    }

    private List<String> pages(String used, int parsed) throws Throwable {
        ATReadThread reader = connected();
        ArrayList<String> keys = new ArrayList<>(List.of("used:0", "total:1"));
        reader.sendCommThenPutDataInMap("AT+CPBS?\\r", "\\+CPBS: \"\\w+\",(\\d+),(\\d+)", "", keys, "1", "false", "3000", null, null);
        ParseThread.lastItemCount = parsed;
        AtPhone.commands.clear();
        if (used.equals("0")) {
            reader.sendReadComm("AT+CPBR=", "total", "0", "1", "10", "3000");
        } else {
            reader.sendReadComm("AT+CPBR=", "total", "used", "1", "10", "3000");
        }
        reader.closeConnection();
        return new ArrayList<>(AtPhone.commands);
    }
}
