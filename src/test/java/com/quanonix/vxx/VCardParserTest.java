package com.quanonix.vxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quanonix.DmiTransport;
import com.quanonix.FBusReadingTest;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.vxx.vcard.VCardParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vCard/vCalendar parser as ParseThread runs it (a DmiTransport loaded by class name, policy
 * "default" of VxxConfig.xml): the bodies the OBEX readers queue become items with the field ids
 * the storage handlers read.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {
    private static List<FieldSet> parse(int module, String... bodies) throws Exception {
        DmiTransport parser = (DmiTransport) Class.forName("com.quanonix.vxx.vcard.VCardParser").getConstructor().newInstance();
        assertEquals(0, parser.openFile(RuntimeEnvironment.getApplication(), module, "default"));
        FieldSetList items = new FieldSetList();
        FieldSetList pending = new FieldSetList();
        for (String body : bodies) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            assertEquals(0, parser.sendData(module, bytes, bytes.length, items, pending));
        }
        parser.disconnect(pending);
        return new ArrayList<>(items.items);
    }

    private static String value(FieldSet set, int id) {
        ArrayList<Field> fields = set.getFields(id);
        return fields == null ? null : fields.get(0).value;
    }

    /**
     * 2.1: quoted-printable with CHARSET and a soft line break, bare types, a group, base64 lines;
     * 3.0: TYPE= lists, a folded line, escapes; a card whose name is empty keeps its number; a card
     * cut between two bodies is parsed once whole.
     */
    @Test
    public void vCardsBecomeContactItems() throws Exception {
        String v21 = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;J=C3=BC=\r\nrgen\r\n"
                + "TEL;CELL;VOICE:555-0101\r\nTEL;HOME:5550102\r\nitem1.EMAIL;INTERNET:ann@example.com\r\n"
                + "NOTE;ENCODING=BASE64;CHARSET=UTF-8:\r\n  SGFsbG8g\r\n  V2VsdA==\r\n\r\nEND:VCARD\r\n";
        String v30 = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ray;Bob;;Dr.;\r\n"
                + "TEL;TYPE=WORK,VOICE:5550103\r\nEMAIL;TYPE=home:bob@example.com\r\n"
                + "ADR;TYPE=HOME:;;1 Main St;Springfield;;12345;\r\n"
                + "NOTE:first line\\nsecond\\, and a long\r\n  folded end\r\nEND:VCARD\r\n";
        String noName = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;;;;\r\nTEL:5550104\r\nEND:VCARD\r\n";

        List<FieldSet> cards = parse(0, v21 + v30.substring(0, 40), v30.substring(40) + noName);
        assertEquals(3, cards.size());
        FieldSet ann = cards.get(0);
        assertEquals("Müller", value(ann, 2));
        assertEquals("Jürgen", value(ann, 1));
        assertEquals("555-0101", value(ann, 104));
        assertEquals("5550102", value(ann, 102));
        assertEquals("ann@example.com", value(ann, 1003));
        assertEquals("Hallo Welt", value(ann, 3002));

        FieldSet bob = cards.get(1);
        assertEquals("Ray", value(bob, 2));
        assertEquals("Dr.", value(bob, 6));
        assertEquals("5550103", value(bob, 100));
        assertEquals("bob@example.com", value(bob, 1001));
        Field home = bob.getFields(5100).get(0);
        assertEquals("1 Main St", home.children.get(0).value);
        assertEquals(2002, (int) home.children.get(0).type);
        assertEquals("Springfield", home.children.get(1).value);
        assertEquals("12345", home.children.get(2).value);
        assertEquals("first line\nsecond, and a long folded end", value(bob, 3002));

        FieldSet unnamed = cards.get(2);
        assertNull(value(unnamed, 1));
        assertNull(value(unnamed, 2));
        assertEquals("5550104", value(unnamed, 108));
    }

    /** A vCalendar: each VEVENT one item; its repeat rule (every second week on Monday and Wednesday until a date), which the
     * calendar handler turns into a rule with INTERVAL=2. */
    @Test
    public void vEventWithARepeatRule() throws Exception {
        List<FieldSet> events = parse(1, "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Standup\r\n"
                + "DTSTART:20260105T090000Z\r\nDTEND:20260105T091500Z\r\nRRULE:W2 MO WE 20261231T000000Z\r\nEND:VEVENT\r\n"
                + "BEGIN:VEVENT\r\nSUMMARY;ENCODING=QUOTED-PRINTABLE:Caf=E9\r\nDTSTART:20260106T120000Z\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n");
        assertEquals(2, events.size());
        FieldSet standup = events.get(0);
        assertEquals("0", value(standup, 1));
        assertEquals("Standup", value(standup, 11));
        assertEquals("20260105T090000Z", value(standup, 101));
        assertEquals("20260105T091500Z", value(standup, 102));
        assertEquals("20261231T000000Z", value(standup, 104));
        Field rule = standup.getFields(211).get(0);
        assertEquals("2", rule.value);
        assertEquals(3, rule.children.size());
        assertEquals("1", rule.children.get(0).value);
        assertEquals(216, (int) rule.children.get(0).type);
        assertEquals("10", rule.children.get(1).value);
        assertEquals(212, (int) rule.children.get(1).type);
        assertEquals("FREQ=WEEKLY;UNTIL=20261231T000000Z;INTERVAL=2;WKST=SU;BYDAY=MO,WE",
                FBusReadingTest.rule(standup, "20260105T090000Z"));
        assertEquals("Café", value(events.get(1), 11));
    }
}
