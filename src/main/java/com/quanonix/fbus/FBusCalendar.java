/*
 * Decodes calendar records that arrive as byte packages and turns them into Item objects. The
 * first package after a reset is treated as a header; GetTimeZone reads a UTC offset from it. Each
 * later package is one record. ParseOneCalendar walks that record's fields from byte 20 and maps
 * them onto item field ids, collecting the recurrence parts into one nested field. The
 * first-package flag and the time zone are instance state that persists between parse calls.
 * initModule sets the flag back so the next package is read as a header again.
 */
package com.quanonix.fbus;

import android.content.Context;
import android.util.Log;

import com.quanonix.IParser;
import com.quanonix.log.Logger;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;
import com.quanonix.publicobj.ItemArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FBusCalendar implements IParser {

    public static final String LOGTAG = "FBusCalendarParser";
    /**
     * Adding 256 and then taking the remainder turns a signed Java byte into its unsigned value.
     * For example, byte -1 gives (−1+256)%256 = 255, and byte 5 gives 5.
     */
    public static final int CALCU_TOKEN = 256;
    /**
     * Long variant for the four-byte values. 255·16777216 = 4278190080 exceeds Integer.MAX_VALUE,
     * so those products need long arithmetic.
     */
    public static final long LONG_CALCU_TOKEN = 256;

    public static final int MODULE_PHONEBOOK = 0x0001;
    public static final int MODULE_CALENDAR = 0x0002;
    public static final int MODULE_MESSAGE = 0x0003;

    public static final int DERR_SUCCESS = 0;
    public static final int DERR_UNKNOWN = 1;

    /**
     * True until the first package of a transfer has been consumed as the header. initModule sets
     * it back to true.
     */
    private boolean bFirstDataPackage = true;
    /**
     * Set only when the header held a recognised offset code. It controls whether every record
     * gets the time zone field.
     */
    private boolean m_bGetTimeZone = false;
    private String m_strTimeZone = "00:00";

    private ArrayList<Long> m_arListEventID = new ArrayList<Long>();
    private ArrayList<Long> m_arListToDoID = new ArrayList<Long>();

    /**
     * Common four-byte field header: main type, subtype, then a two-byte big-endian length. The
     * length covers the whole field including this header, because the walker advances the cursor
     * by it from the field start.
     */
    private class CalBaseFieldInfo {
        public static final int m_iFieldHeadLen = 4;

        private int m_iMainType = 0;
        private int m_iSubType = 0;
        private int m_iFieldLen = 0;

        public CalBaseFieldInfo(byte[] data, int iCursor) {
            InitializeField(data, iCursor);
        }

        /**
         * When fewer than four bytes remain, all three values stay 0. A zero length makes
         * ParseOneCalendar stop.
         */
        private void InitializeField(byte[] data, int iCursor) {
            if (data.length >= iCursor + m_iFieldHeadLen) {
                int iDataCursor = iCursor;

                m_iMainType = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;

                m_iSubType = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;

                // High byte first: bytes 0x00,0x1A give 0·256 + 26 = 26.
                m_iFieldLen = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;
                m_iFieldLen *= CALCU_TOKEN;
                m_iFieldLen += (data[iDataCursor] + CALCU_TOKEN) % CALCU_TOKEN;
            }
        }
    }

    /**
     * Text field layout: base header, two-byte big-endian character count, then UTF-16 text.
     */
    private class TextFieldInfo extends CalBaseFieldInfo {
        public static final int m_iFieldHeadLen = 6;

        private int m_iDataLen = 0;
        private String m_strFieldValue = "";

        public TextFieldInfo(byte[] data, int iCursor) {
            super(data, iCursor);

            // Private methods are not overridden, so the base constructor ran the base
            // InitializeField and this call runs the subclass version; both headers are decoded.
            // The subclass field initialisers have already run by now, so nothing overwrites the
            // result.
            InitializeField(data, iCursor);
        }

        private void InitializeField(byte[] data, int iCursor) {
            // Uses the base header length of 4, not this class's 6, so the count bytes are read
            // right after the base header.
            int iDataCursor = iCursor + super.m_iFieldHeadLen;

            // two bytes of text length (in UTF-16 characters) follow the base header
            if (data.length >= iDataCursor + 2) {
                m_iDataLen = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN * CALCU_TOKEN;
                m_iDataLen += (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;
                // The count is in UTF-16 code units, so the byte length is twice that. A count of
                // 5 reads 10 bytes.
                m_iDataLen *= 2;

                // When the text would run past the end of the package, the value stays the empty
                // string.
                if (data.length >= iDataCursor + m_iDataLen) {
                    try {
                        // Decoded with the charset named "UNICODE". If that name is not supported,
                        // the value becomes empty instead of failing the record.
                        m_strFieldValue = new String(data, iDataCursor, m_iDataLen, "UNICODE");
                    } catch (UnsupportedEncodingException e) {
                        Log.d("FBusCalendar::TextFieldInfo", e.getMessage(), e.getCause());
                        m_strFieldValue = "";
                    }
                }
            }
        }
    }

    /**
     * Time field layout: base header, then seven bytes: two-byte big-endian year, month, day,
     * hour, minute, second.
     */
    private class TimeFieldInfo extends CalBaseFieldInfo {
        private static final int m_iFieldHeadLen = 4;

        private int m_iYear = 0;
        private int m_iMonth = 0;
        private int m_iDay = 0;
        private int m_iHour = 0;
        private int m_iMinute = 0;
        private int m_iSecond = 0;

        private String m_strTimeValue = "";

        public TimeFieldInfo(byte[] data, int iCursor) {
            super(data, iCursor);
            InitializeField(data, iCursor);
        }

        private void InitializeField(byte[] data, int iCursor) {
            // super.m_iFieldHeadLen resolves to the base class's 4, so the date bytes start right
            // after the base header.
            int iDataCursor = iCursor + super.m_iFieldHeadLen;

            // All seven bytes must be present; otherwise the time string stays empty.
            if (data.length >= iDataCursor + 7) {
                m_iYear = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN * CALCU_TOKEN;
                m_iYear += (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;

                m_iMonth = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;
                m_iDay = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;

                m_iHour = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;
                m_iMinute = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;
                m_iSecond = (data[iDataCursor++] + CALCU_TOKEN) % CALCU_TOKEN;

                // Yields a 15-character basic date-time form. For example, month 3, day 9, hour 7,
                // minute 5 and second 0 give MMDD 0309 and time 070500 after the T.
                m_strTimeValue = String.format("%04d%02d%02dT%02d%02d%02d",
                        m_iYear, m_iMonth, m_iDay, m_iHour, m_iMinute, m_iSecond);
            }
        }
    }

    /**
     * Four-byte big-endian unsigned value after the base header, held in a long so values with the
     * top bit set stay positive.
     */
    private class DWordFieldInfo extends CalBaseFieldInfo {
        public static final int m_iFieldHeadLen = 4;

        private long m_lFieldValue;

        public DWordFieldInfo(byte[] data, int iCursor) {
            super(data, iCursor);
            InitializeField(data, iCursor);
        }

        private void InitializeField(byte[] data, int iCursor) {
            int iDataCursor = iCursor + super.m_iFieldHeadLen;

            if (data.length >= iDataCursor + 4) {
                // The multipliers are 2^24, 2^16 and 2^8. Bytes 00 00 01 02 give 256 + 2 = 258.
                m_lFieldValue = Long.valueOf(data[iDataCursor++] + LONG_CALCU_TOKEN) % LONG_CALCU_TOKEN * 16777216;
                m_lFieldValue += Long.valueOf(data[iDataCursor++] + LONG_CALCU_TOKEN) % LONG_CALCU_TOKEN * 65536;
                m_lFieldValue += Long.valueOf(data[iDataCursor++] + LONG_CALCU_TOKEN) % LONG_CALCU_TOKEN * 256;
                m_lFieldValue += Long.valueOf(data[iDataCursor] + LONG_CALCU_TOKEN) % LONG_CALCU_TOKEN;
            }
        }
    }

    /**
     * Returns true only when the walk counts exactly the number of fields declared in byte 19.
     * Fields already added to item stay there even when the result is false. bEvent and fbusConfig
     * are not read in this method.
     */
    private boolean ParseOneCalendar(boolean bEvent, byte[] data, FbusConfig fbusConfig, Item item) {
        boolean bRet = false;

        // Bytes 0 to 19 are the record header. Fields begin at offset 20.
        if (data.length < 20) {
            return false;
        }

        // byte 19 holds the number of fields in the record
        int iFieldCount = (data[19] + CALCU_TOKEN) % CALCU_TOKEN;

        if (iFieldCount < 1) {
            return false;
        }

        int iFieldActualCount = 0;
        Field fieldRecurLy = null;
        Field fieldRecurIt = null;
        Field fieldRecurWD = null;
        Field fieldRecurDM = null;
        Field fieldRecurMY = null;
        String strRecurInstance = "1";
        int iRecurType = 0;

        int iCursor = 20;
        // A field header is read only while more than four bytes remain from the cursor.
        while (iCursor + CalBaseFieldInfo.m_iFieldHeadLen < data.length) {
            CalBaseFieldInfo baseFieldInfo = new CalBaseFieldInfo(data, iCursor);
            // A zero length would never move the cursor, and an overlong one would read past the
            // end. Either ends the walk and returns false. In that case the recurrence and time
            // zone fields are not added.
            if (baseFieldInfo.m_iFieldLen <= 0 || (iCursor + baseFieldInfo.m_iFieldLen) > data.length) {
                return bRet;
            }

            DWordFieldInfo dwordFieldInfo = null;
            TextFieldInfo textFieldInfo = null;

            // Every field with a valid length is counted, including unknown main types and
            // subtypes. This count is compared with byte 19 at the end.
            iFieldActualCount++;

            int iOldCursor = iCursor;
            // The cursor moves to the next field first. The type decoders get the saved start
            // offset so they can read this field's header themselves.
            iCursor = iCursor + baseFieldInfo.m_iFieldLen;
            switch (baseFieldInfo.m_iMainType) {
                case 1:
                    dwordFieldInfo = new DWordFieldInfo(data, iOldCursor);
                    switch (baseFieldInfo.m_iSubType) {
                        case 2:  // All day
                            switch ((int) dwordFieldInfo.m_lFieldValue) {
                                case 1:
                                    item.AddFieldIntData(1, 0);
                                    break;
                                case 2:
                                    item.AddFieldIntData(1, 1);
                                    break;
                            }
                            break;
                        // The device codes 1 to 4 map in reverse to item recurrence types 4 to 1.
                        // Device codes 1 and 2 also set the instance flag to "0". Any other code
                        // still creates the recurrence field, but without a type value.
                        case 4:  // Repeat
                            fieldRecurLy = new Field();
                            switch ((int) dwordFieldInfo.m_lFieldValue) {
                                case 1:
                                    fieldRecurLy.SetIntData(211, 4);
                                    iRecurType = 4;
                                    strRecurInstance = "0";
                                    break;
                                case 2:
                                    fieldRecurLy.SetIntData(211, 3);
                                    iRecurType = 3;
                                    strRecurInstance = "0";
                                    break;
                                case 3:
                                    fieldRecurLy.SetIntData(211, 2);
                                    iRecurType = 2;
                                    break;
                                case 4:
                                    fieldRecurLy.SetIntData(211, 1);
                                    iRecurType = 1;
                                    break;
                            }
                            break;
                        // The interval is kept aside and attached to the recurrence field only if
                        // a repeat field was also seen.
                        case 5:  // repeat interval
                            fieldRecurIt = new Field();
                            fieldRecurIt.SetIntData(208, (int) dwordFieldInfo.m_lFieldValue);
                            break;
                        // Device codes 5, 3 and 1 map to 0, 1 and 2. Other codes add nothing.
                        case 7: // busy status
                            switch ((int) dwordFieldInfo.m_lFieldValue) {
                                case 5:
                                    item.AddFieldIntData(206, 0);
                                    break;
                                case 3:
                                    item.AddFieldIntData(206, 1);
                                    break;
                                case 1:
                                    item.AddFieldIntData(206, 2);
                                    break;
                            }
                            break;
                        case 8:  // private status
                            switch ((int) dwordFieldInfo.m_lFieldValue) {
                                case 1:
                                    item.AddFieldIntData(202, 0);
                                    break;
                                case 2:
                                    item.AddFieldIntData(202, 1);
                                    break;
                            }
                            break;
                        case 11: // reminder time
                            item.AddFieldIntData(107, (int) dwordFieldInfo.m_lFieldValue);
                            break;
                        case 12: // task complete
                            item.AddFieldIntData(208, (int) dwordFieldInfo.m_lFieldValue);
                            break;
                        // Each of the device's seven day bits moves up one place, and the top bit
                        // wraps to bit 0. For example, 1 becomes 2, 64 becomes 1, and 65 becomes
                        // 3. Bits above 6 are dropped.
                        case 22: // weekly day of the week
                            // remap the device's day bits to the item's day bits
                            int iWeekDay = 0;
                            int iRecurWeekDay = (int) dwordFieldInfo.m_lFieldValue;
                            if ((iRecurWeekDay & 1) == 1) {
                                iWeekDay = iWeekDay | 2;
                            }
                            if ((iRecurWeekDay & 2) == 2) {
                                iWeekDay = iWeekDay | 4;
                            }
                            if ((iRecurWeekDay & 4) == 4) {
                                iWeekDay = iWeekDay | 8;
                            }
                            if ((iRecurWeekDay & 8) == 8) {
                                iWeekDay = iWeekDay | 0x10;
                            }
                            if ((iRecurWeekDay & 16) == 16) {
                                iWeekDay = iWeekDay | 0x20;
                            }
                            if ((iRecurWeekDay & 32) == 32) {
                                iWeekDay = iWeekDay | 0x40;
                            }
                            if ((iRecurWeekDay & 64) == 64) {
                                iWeekDay = iWeekDay | 1;
                            }
                            fieldRecurWD = new Field();
                            fieldRecurWD.SetIntData(212, iWeekDay);
                            break;
                    }
                    break;
                case 2:
                    textFieldInfo = new TextFieldInfo(data, iOldCursor);
                    switch (baseFieldInfo.m_iSubType) {
                        case 1:  // subject
                            item.AddFieldString(11, textFieldInfo.m_strFieldValue);
                            break;
                        case 2:  // note
                            item.AddFieldString(12, textFieldInfo.m_strFieldValue);
                            break;
                        case 3:  // location
                            item.AddFieldString(13, textFieldInfo.m_strFieldValue);
                            break;
                        case 4:  // email address
                            item.AddFieldString(16, textFieldInfo.m_strFieldValue);
                            break;
                    }

                    break;
                case 3:
                    // Unlike the text and dword decoders, the time decoder is created only for
                    // main type 3.
                    TimeFieldInfo timeFieldInfo = new TimeFieldInfo(data, iOldCursor);
                    switch (baseFieldInfo.m_iSubType) {
                        case 1:  // start date
                            item.AddFieldString(101, timeFieldInfo.m_strTimeValue);
                            item.AddFieldString(103, timeFieldInfo.m_strTimeValue);

                            // The start date's day and month are kept as candidate recurrence
                            // details. Only the one that matches the recurrence type is used
                            // later.
                            fieldRecurDM = new Field();
                            fieldRecurDM.SetIntData(209, timeFieldInfo.m_iDay);
                            fieldRecurMY = new Field();
                            fieldRecurMY.SetIntData(210, timeFieldInfo.m_iMonth);

                            break;
                        case 2:  // end date
                            item.AddFieldString(102, timeFieldInfo.m_strTimeValue);

                            break;
                        // Subtypes 3 and 4 both add the same nested reminder field: field 201 set
                        // to 3, with a child 105 that holds the time string.
                        case 3:  // reminder date time
                            Field field3 = new Field();
                            field3.SetIntData(201, 3);
                            Field field3_1 = new Field();
                            field3_1.SetStringData(105,
                                    timeFieldInfo.m_strTimeValue);
                            field3.AddProperty(field3_1);
                            item.AddField(field3);

                            break;
                        case 4:  // reminder date time
                            Field field4 = new Field();
                            field4.SetIntData(201, 3);
                            Field field4_1 = new Field();
                            field4_1.SetStringData(105,
                                    timeFieldInfo.m_strTimeValue);
                            field4.AddProperty(field4_1);
                            item.AddField(field4);

                            break;
                        case 5:  // repeat end date
                            item.AddFieldString(104,
                                    timeFieldInfo.m_strTimeValue);
                            break;
                    }
                    break;
            }
        }

        // Recurrence is assembled only after all fields are read, because its parts can arrive in
        // any order. Without a repeat field, the interval, weekday, day and month parts are
        // dropped.
        if (fieldRecurLy != null) {
            Field field = new Field();
            if (field != null) {
                field.SetStringData(216, strRecurInstance);
                fieldRecurLy.AddProperty(field);
            }

            if (fieldRecurIt != null) {
                fieldRecurLy.AddProperty(fieldRecurIt);
            }

            // Item type 2 (device code 3) takes the weekday mask. Type 3 (code 2) takes the start
            // day. Type 4 (code 1) takes the start month. Type 1 (code 4) gets no extra detail.
            if (iRecurType == 2 && fieldRecurWD != null) {
                fieldRecurLy.AddProperty(fieldRecurWD);
            } else if (iRecurType == 3 && fieldRecurDM != null) {
                fieldRecurLy.AddProperty(fieldRecurDM);
            } else if (iRecurType == 4 && fieldRecurMY != null) {
                fieldRecurLy.AddProperty(fieldRecurMY);
            }

            item.AddField(fieldRecurLy);
        }

        // The offset read from the header package is copied onto every record parsed after it.
        if (m_bGetTimeZone) {
            item.AddFieldString(218, m_strTimeZone);
        }

        // If byte 19 says 5 but only 4 fields were walked, the result stays false and parse
        // reports 1.
        if (iFieldCount == iFieldActualCount) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Ignores module and strModulePara and always returns 0. It does not clear the stored time
     * zone; the next header overwrites it.
     */
    @Override
    public int initModule(Context ctx, int module, String strModulePara) {
        int iRet = 0;

        bFirstDataPackage = true;

        return iRet;

    }

    /**
     * Headers shorter than 100 bytes, or with an unrecognised code, leave m_bGetTimeZone false and
     * the string "+00:00".
     */
    private void GetTimeZone(byte[] data) {
        int iTimeZone = 0;

        m_bGetTimeZone = false;
        if (data.length >= 100) {
            m_bGetTimeZone = true;
            // byte 91: low 7 bits give the offset in half hours, high bit marks a negative offset
            byte bTimeZone = data[91];
            // Even codes 0 to 48 map to code·15 minutes, covering 0 to 12 hours in half-hour
            // steps. Odd codes and codes above 48 are treated as unknown.
            switch (bTimeZone & 0x7f) {
                case 0:
                    iTimeZone = 0;
                    break;
                case 2:
                    iTimeZone = 30;
                    break;
                case 4:
                    iTimeZone = 60;
                    break;
                case 6:
                    iTimeZone = 90;
                    break;
                case 8:
                    iTimeZone = 120;
                    break;
                case 10:
                    iTimeZone = 150;
                    break;
                case 12:
                    iTimeZone = 180;
                    break;
                case 14:
                    iTimeZone = 210;
                    break;
                case 16:
                    iTimeZone = 240;
                    break;
                case 18:
                    iTimeZone = 270;
                    break;
                case 20:
                    iTimeZone = 300;
                    break;
                case 22:
                    iTimeZone = 330;
                    break;
                case 24:
                    iTimeZone = 360;
                    break;
                case 26:
                    iTimeZone = 390;
                    break;
                case 28:
                    iTimeZone = 420;
                    break;
                case 30:
                    iTimeZone = 450;
                    break;
                case 32:
                    iTimeZone = 480;
                    break;
                case 34:
                    iTimeZone = 510;
                    break;
                case 36:
                    iTimeZone = 540;
                    break;
                case 38:
                    iTimeZone = 570;
                    break;
                case 40:
                    iTimeZone = 600;
                    break;
                case 42:
                    iTimeZone = 630;
                    break;
                case 44:
                    iTimeZone = 660;
                    break;
                case 46:
                    iTimeZone = 690;
                    break;
                case 48:
                    iTimeZone = 720;
                    break;
                default:
                    iTimeZone = 0;
                    m_bGetTimeZone = false;
                    break;
            }

            // The byte is promoted to int here, so the masks test the low seven bits and the sign
            // bit of the original byte. For example, 0x88 gives 8 → 120 minutes, made negative →
            // -120.
            if ((bTimeZone & 0x80) != 0) {
                iTimeZone = -iTimeZone;
            }
        }

        // Formats as sign, hours, colon, minutes. -120 gives "-02:00", and 330 gives "+05:30".
        m_strTimeZone = String.format("%s%02d:%02d", iTimeZone < 0 ? "-" : "+",
                Math.abs(iTimeZone) / 60, Math.abs(iTimeZone) % 60);
    }

    /**
     * Returns 0 for a header package or a record that parsed fully, and 1 when a record fails. A
     * failed record's Item is dropped. len and listRaw are not read; the whole data array is used.
     */
    @Override
    public int parse(int module, byte[] data, int len, ItemArray listRecords,
                     ItemArray listRaw) {
        Logger.i(LOGTAG, "enter function parse");
        int iRet = 0;

        // the first package carries the time zone, the following ones one record each
        if (bFirstDataPackage) {
            bFirstDataPackage = false;
            GetTimeZone(data);
        } else {
            Item item = new Item();
            // ParseOneCalendar does not read its bEvent and fbusConfig arguments, so the true and
            // null passed here have no effect.
            if (ParseOneCalendar(true, data, null, item)) {
                listRecords.AddItem(item);
            } else {
                iRet = 1;
            }
        }

        Logger.i(LOGTAG, "exit function parse and return " + String.valueOf(iRet));
        return iRet;
    }

    /**
     * The string-input form does nothing and reports 0, leaving both lists as they were.
     */
    @Override
    public int parse(int module, String strParams, ItemArray listRecords,
                     ItemArray listRaw) {

        return 0;
    }

    /**
     * Records are complete after parse, so this method leaves listRaw untouched.
     */
    @Override
    public void CombineMultiFields(ItemArray listRaw) {

    }

}
