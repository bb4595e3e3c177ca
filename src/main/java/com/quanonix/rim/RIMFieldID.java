package com.quanonix.rim;

/**
 * Integer tags for fields of RIM records. IDs are unique only within one nested class (0x01 is
 * both RIM_EMAIL and RIM_CAL_TYPE), so the record kind decides which table applies.
 */
public class RIMFieldID {

    public static final int RIM_UTF8 = 0x00;
    public static final int RIM_UB = 0x01;
    /**
     * A single high bit, so it can be OR'd onto or masked off the 0x00/0x01 values above without
     * clashing with them.
     */
    public static final int RIM_UNICODE_FLAG = 0x80;

    /**
     * Contact field IDs. The trailing comments give each payload's shape: a char string, a name
     * struct, or a UINT32.
     */
    public final class PBFieldID {

        public final static int RIM_EMAIL  = 0x01;/* <char str[] */
        public final static int RIM_FAX= 0x03; /* <char str[] */
        public final static int RIM_WORK= 0x06;/* <char str[] */
        public final static int RIM_HOME= 0x07;/* <char str[] */
        public final static int RIM_MOBILE= 0x08; /* <char str[] */
        public final static int RIM_PAGER= 0x09;/* <char str[] */
        public final static int RIM_PIN= 0x0A;/* <char str[] */
        public final static int RIM_DIRECT_CONNECT= 0x0E;/* <char str[] */
        public final static int RIM_WORK2= 0x10;/* <char str[] */
        public final static int RIM_HOME2= 0x11;/* <char str[] */
        public final static int RIM_OTHER= 0x12;/* <char str[] */
        public final static int RIM_MOBILE2= 0x13;/* <char str[] */
        public final static int RIM_HOMEFAX= 0x14;/* <char str[] */
        /**
         * IDs are not declared in ascending order (0x2A comes before 0x21 and 0x20), so look
         * values up by name, never by position.
         */
        public final static int RIM_JOBTITLE= 0x2A;/* <char str[] */
        public final static int RIM_COMPANY_NAME= 0x21;/* <char str[] */
        public final static int RIM_NAME= 0x20;/* <struct name n> */

        public final static int RIM_WORKADDRESS= 0x23;/* <char str[] */
        public final static int RIM_WORKADDRESS2= 0x24;/* <char str[] */
        public final static int RIM_WORKCITY= 0x26;/* <char str[] */
        public final static int RIM_WORKSTATE= 0x27;/* <char str[] */
        public final static int RIM_WORKZIP= 0x28;/* <char str[] */
        public final static int RIM_WORKCOUNTRY= 0x29;/* <char str[] */
        public final static int RIM_TITLE= 0x37;/* <char str[] */
        public final static int RIM_WEBPAGE= 0x36;/* <char str[] */
        public final static int RIM_HOMEADDRESS1= 0x3D;/* <char str[] */
        public final static int RIM_HOMEADDRESS2= 0x3E;/* <char str[] */

        public final static int RIM_NOTE= 0x40;/* <char str[] */
        public final static int RIM_USER1= 0x41;/* <char str[] */
        public final static int RIM_USER2= 0x42;/* <char str[] */
        public final static int RIM_USER3= 0x43;/* <char str[] */
        public final static int RIM_USER4= 0x44;/* <char str[] */
        public final static int RIM_HOMECITY= 0x45;/* <char str[] */
        public final static int RIM_HOMESTATE= 0x46;/* <char str[] */
        public final static int RIM_HOMEZIP= 0x47;/* <char str[] */
        public final static int RIM_HOMECOUNTRY= 0x48;/* <char str[] */
        public final static int RIM_CONTACTPICTURE= 0x4D; /* <char str[] */
        /**
         * UINT32 payloads from here to RIM_FIELD_UNKOWN2, unlike the string fields around them.
         */
        public final static int RIM_BIRTHDAY= 0x52; /* <UINT32 uistr> */
        public final static int RIM_ANNIVERSARY= 0x53; /* <UINT32 uistr> */
        public final static int RIM_FIELD_UNKONW1= 0x54; /* <UINT32 uistr> */
        public final static int RIM_FIELD_UNKOWN2= 0x55; /* <UINT32 uistr> */
        public final static int RIM_NICKNAME= 0x56; /* <char str[] , nick_name k*/
        public final static int RIM_GOOGLETALK= 0x5A;/* <char str[] , IM k*/
        public final static int RIM_YAHOOMESSAGER= 0x5B;/* <char str[] , IM k*/
        public final static int RIM_ICQ= 0x5C;/* <char str[] , IM k*/
        public final static int RIM_AIM= 0x5D;
        public final static int RIM_WINDOWSMESSAGER=0x5E; /* <char str[] , IM k*/
        /**
         * Declared last, though 0x3B falls between RIM_HOMEADDRESS1 and RIM_WEBPAGE; it also takes
         * a UINT32.
         */
        public final static int RIM_CATEGORIES= 0x3B;/* <UINT32 uistr> */
    }

    /**
     * Calendar field IDs. They reuse the same small numbers as PBFieldID.
     */
    public final class CalFieldID{
        public final static int RIM_CAL_TYPE= 0x01;
        public final static int RIM_CAL_DESCRIPTION= 0x02;/* Item Title */
        public final static int RIM_CAL_NOTE= 0x03;/* Item body */
        public final static int RIM_CAL_LOCATION= 0x04;
        public final static int RIM_CAL_EVENT_REMINDERTIME= 0x05;
        public final static int RIM_CAL_STARTTIME= 0x06;/* VEvents' attribute DTSTART */ /* or DUE for todo item */
        public final static int RIM_CAL_ENDTIME= 0x07;/* VEvents' attribute DTEND */

        public final static int RIM_CAL_TODO_DUE_STATUS= 0x08;
        public final static int RIM_CAL_TODO_STATUS= 0x09;
        public final static int RIM_CAL_TODO_PRIORITY= 0x0A;
        public final static int RIM_CAL_TODO_REMINDERTYPE= 0x0E;
        public final static int RIM_CAL_TODO_REMINDERTIME= 0x0F;
        public final static int RIM_CAL_TODO_UNKOWN2= 0x10;
        /* Event only begin */
        public final static int RIM_CAL_RECURTYPE= 0x0C;
        /**
         * 0xFF lies far outside the range of the other calendar IDs.
         */
        public final static int RIM_CAL_EVENT_ALLDAY= 0xFF;
        public final static int RIM_CAL_EVENT_SHOWTIMEAS= 0x1C;
        public final static int RIM_CAL_EVENT_MARKASPRIVATE= 0x28;
        public final static int RIM_CAL_UNKOWN3= 0x12;
        public final static int RIM_CAL_EVENT_UNKOWN3= 0x1B;
        public final static int RIM_CAL_EVENT_UNKOWN4= 0x2A;
        public final static int RIM_CAL_EVENT_UNKOWN5= 0x2B;
        public final static int RIM_CAL_EVENT_UNKOWN6= 0x2C;
        public final static int RIM_CAL_EVENT_UNKOWN7= 0x1F;
        public final static int RIM_CAL_EVENT_UNKOWN8= 0x1E;
        public final static int RIM_CAL_CATEGORIES= 0x11;
    }


    /**
     * Recurrence kind codes. They are not contiguous: 0x02 is unused and weekly is 0x0C.
     */
    public final class CalRecurType{
        public final static int RIM_CAL_RECUR_DAILY= 0x1;
        public final static int RIM_CAL_RECUR_WEEKLY= 0xc;
        public final static int RIM_CAL_RECUR_MONTHLY_ONDATE= 0x03;
        public final static int RIM_CAL_RECUR_MONTHLY_ONDAY= 0x04;
        public final static int RIM_CAL_RECUR_YEARLY_ONDATE= 0x05;
        public final static int RIM_CAL_RECUR_YEARLY_ONDAY= 0x06;
    }

}
