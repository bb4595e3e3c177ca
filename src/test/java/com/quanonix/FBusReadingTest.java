package com.quanonix;

import static com.quanonix.bluetooth.FbusPhone.entry;
import static com.quanonix.bluetooth.FbusPhone.frame;
import static com.quanonix.bluetooth.FbusPhone.number;
import static com.quanonix.bluetooth.FbusPhone.text;
import static com.quanonix.bluetooth.FbusPhone.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.quanonix.calendar.CalendarEventSync;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FBUS reply framing, and calendar entries through fbus.FBusCalendar as ParseThread loads it (a DmiTransport). */
@RunWith(RobolectricTestRunner.class)
public class FBusReadingTest {

    /** A reply is complete at exactly its 6 header bytes plus the length in bytes 4-5: not before, not with more. */
    @Test
    public void aReplyIsCompleteAtItsDeclaredLengthOnly() {
        FBusFrameFilter filter = new FBusFrameFilter(null);
        byte[] reply = frame(0x13, new byte[258]);
        assertTrue(filter.isComplete(reply));
        assertFalse(filter.isComplete(Arrays.copyOf(reply, 263)));
        assertFalse(filter.isComplete(Arrays.copyOf(reply, 265)));
        assertFalse(filter.isComplete(Arrays.copyOf(reply, 5)));
    }

    /** The first package gives the time zone (code 4 at byte 91: +01:00); all-day code 1 gives field 1 "0", code 2
     * "1"; repeat codes 3 (weekly) and 1 (yearly) give field 211 2 and 4, with the interval (208), the instance text
     * (216) and the weekly days (212, device bits moved up one) or the start month (210). The calendar handler makes the
     * interval the rule's INTERVAL, and neither rule gets a COUNT. */
    @Test
    public void entriesGiveTheirAllDayAndRepeatFields() {
        DmiTransport parser = new com.quanonix.fbus.FBusCalendar();
        FieldSetList items = new FieldSetList(), pending = new FieldSetList();
        byte[] info = new byte[100];
        info[85] = 4;
        assertEquals(0, parser.openFile(RuntimeEnvironment.getApplication(), 1, "fbus"));
        assertEquals(0, parser.sendData(1, frame(0x19, info), 106, items, pending));
        byte[] weekly = frame(0x13, entry(number(2, 1), text(1, "Gym"), time(1, 2026, 1, 6, 18, 0), number(4, 3),
                number(5, 2), number(22, 0x41)));
        byte[] yearly = frame(0x13, entry(number(2, 2), text(1, "Birthday"), time(1, 2026, 3, 9, 0, 0), number(4, 1),
                number(5, 1)));
        assertEquals(0, parser.sendData(1, weekly, weekly.length, items, pending));
        assertEquals(0, parser.sendData(1, yearly, yearly.length, items, pending));
        assertEquals("{1=0, 11=Gym, 101=20260106T180000, 103=20260106T180000, 211=2(216=1, 208=2, 212=3), 218=+01:00}",
                show(items.get(0)));
        assertEquals("{1=1, 11=Birthday, 101=20260309T000000, 103=20260309T000000, 211=4(216=0, 208=1, 210=3), 218=+01:00}",
                show(items.get(1)));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;WKST=SU;BYDAY=SU,MO", rule(items.get(0), "20260106T180000"));
        assertEquals("FREQ=YEARLY;INTERVAL=1;WKST=SU;BYMONTHDAY=9;BYMONTH=3", rule(items.get(1), "20260309T000000"));
    }

    /** A zone byte with the high bit set is west of GMT: code 20 with it gives -05:00. */
    @Test
    public void aNegativeTimeZoneGivesOneMinusSign() {
        DmiTransport parser = new com.quanonix.fbus.FBusCalendar();
        FieldSetList items = new FieldSetList(), pending = new FieldSetList();
        byte[] info = new byte[100];
        info[85] = (byte) 0x94;
        assertEquals(0, parser.openFile(RuntimeEnvironment.getApplication(), 1, "fbus"));
        assertEquals(0, parser.sendData(1, frame(0x19, info), 106, items, pending));
        byte[] meeting = frame(0x13, entry(number(2, 1), text(1, "Call"), time(1, 2026, 1, 6, 18, 0)));
        assertEquals(0, parser.sendData(1, meeting, meeting.length, items, pending));
        assertEquals("-05:00", items.get(0).getFields(218).get(0).value);
    }

    /** The rule CalendarEventSync.process builds from an entry without a top-level interval (208), with its end (104). */
    public static String rule(FieldSet entry, String start) {
        Time startTime = new Time();
        startTime.parse(start);
        ArrayList<Field> end = entry.getFields(104);
        return CalendarEventSync.buildRecurrenceRule(entry, startTime, 0, end == null ? null : end.get(0).value);
    }

    private static String show(FieldSet set) {
        TreeMap<Integer, String> fields = new TreeMap<>();
        set.fieldsByType.forEach((type, list) -> fields.put(type, show(list.get(0))));
        return fields.toString();
    }

    private static String show(Field field) {
        StringBuilder children = new StringBuilder();
        for (Field child : field.children) {
            children.append(children.length() == 0 ? "" : ", ").append(child.type).append('=').append(show(child));
        }
        return field.value + (children.length() == 0 ? "" : "(" + children + ")");
    }
}
