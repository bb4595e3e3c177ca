/*
 * Parcelable description of a connected phone: its Bluetooth device, model, config and process
 * strings, and a list of per-type modules. Each DMIPhoneModule is keyed by an integer moduleType.
 * That key indexes the two static title tables and picks a sync handler in createHandler, a key in
 * getTypeName and a display string in getDisplayName. DMIPhone looks modules up by type, collects
 * titles of enabled modules and maps each type to its status. Both classes write their fields in a
 * fixed order that their Parcel constructors read back in the same order.
 */
package com.quanonix.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.calendar.AlarmSync;
import com.quanonix.calendar.BaseSyncSource;
import com.quanonix.calendar.BookmarkSync;
import com.quanonix.calendar.CalendarEventSync;
import com.quanonix.calendar.FileCounter;
import com.quanonix.calendar.HtcTaskAdapter;
import com.quanonix.calendar.PhoneSettingsSync;
import com.quanonix.calendar.PhonebookWriter;
import com.quanonix.calendar.SmsStorage;

import java.util.ArrayList;
import java.util.HashMap;

public class DMIPhone implements Parcelable {
    /**
     * Indexed by moduleType 0 to 8, with entries 4 and 5 sharing one photo string. getTitleResId
     * uses this table when writeCount is at most 1.
     */
    public static int importedTitleResIds[] = {
            R.string.UI_TEXT_PB_IMPORTED_2,
            R.string.UI_TEXT_CAL_IMPORTED_2,
            R.string.UI_TEXT_SMS_IMPORTED_2,
            R.string.UI_TEXT_BM_IMPORTED_2,
            R.string.UI_TEXT_PHOTO_IMPORTED_2,
            R.string.UI_TEXT_PHOTO_IMPORTED_2,
            R.string.UI_TEXT_TASK_IMPORTED_2,
            R.string.UI_TEXT_SETTINGS_IMPORTED_2,
            R.string.UI_TEXT_ALARM_IMPORTED_2
    };
    /**
     * Plural counterpart with the same indexing, chosen when writeCount is above 1.
     */
    public static int importedTitlePluralResIds[] = {
                R.string.UI_TEXT_PB_IMPORTED_M_2,
                R.string.UI_TEXT_CAL_IMPORTED_M_2,
                R.string.UI_TEXT_SMS_IMPORTED_M_2,
                R.string.UI_TEXT_BM_IMPORTED_M_2,
                R.string.UI_TEXT_PHOTO_IMPORTED_M_2,
                R.string.UI_TEXT_PHOTO_IMPORTED_M_2,
                R.string.UI_TEXT_TASK_IMPORTED_M_2,
                R.string.UI_TEXT_SETTINGS_IMPORTED_M_2,
                R.string.UI_TEXT_ALARM_IMPORTED_M_2
    };

    public String phoneModel;
    public String processType;
    public DMIBTDevice btDevice;
    public String configInfo = "";

    /**
     * Comparable orders modules by ascending moduleType.
     */
    public static class DMIPhoneModule implements Parcelable, Comparable {
        public int moduleType;
        public int revision = 0;
        public int status = 3;
        /**
         * Boxed, but getTitleResId and writeToParcel unbox it, so it must not be set to null.
         */
        public Integer writeCount = 0;
        public Boolean forced = false;
        public boolean selected = false;
        public String mode = "default";
        public String name = "";
        public String summary = "";
        public boolean enabled = false;

        public DMIPhoneModule(Integer type) {
            super();
            moduleType = type;
        }

        /**
         * Reads the wire format that writeToParcel writes: three ints, moduleType, three strings,
         * then three flags stored as bytes, where only 1 reads as true.
         */
        DMIPhoneModule(Parcel in) {
            revision = in.readInt();
            status = in.readInt();
            writeCount = in.readInt();
            moduleType = in.readInt();
            mode = in.readString();
            name = in.readString();
            summary = in.readString();
            forced = in.readByte() == 1;
            selected = in.readByte() == 1;
            enabled = in.readByte() == 1;
            Logger.debug("DMIPhone", "m_writeCount = " + writeCount);
        }

        public static final Creator CREATOR = new PhoneModuleCreator();

        public int getTitleResId() {
            // Example: moduleType 2 with writeCount 3 returns importedTitlePluralResIds[2], while
            // writeCount 0 or 1 uses the singular table. A moduleType outside 0 to 8 throws
            // ArrayIndexOutOfBoundsException.
            if (writeCount > 1) {
                return importedTitlePluralResIds[moduleType];
            } else {
                return importedTitleResIds[moduleType];
            }
        }
        
        public int compareByType(DMIPhoneModule dpm) {
            // Plain subtraction is enough for these small type codes; for example, 1 - 6 = -5
            // sorts type 1 before type 6.
            return moduleType - dpm.moduleType;
        }
        
        /**
         * Returns null for type 5 and for any type without a case. name and summary are
         * overwritten with the handler's account type and account name only when a handler is
         * created, and they travel with the module when it is parceled.
         */
        public BaseSyncSource createHandler(Context con, Integer modeToSet) {
            BaseSyncSource bss = null;
            switch (moduleType) {
                case 0:
                    bss = new PhonebookWriter(con);
                    break;
                case 1:
                    bss = new CalendarEventSync(con);
                    break;
                case 2:
                    bss = new SmsStorage(con);
                    break;
                case 3:
                    bss = new BookmarkSync(con);
                    break;
                case 4:
                    bss = new FileCounter(con);
                    break;
                case 6: // task
                    bss = new HtcTaskAdapter(con);
                    break;
                case 7: // settings
                    bss = new PhoneSettingsSync(con);
                    break;
                case 8: // alarm
                    bss = new AlarmSync(con);
                    break;
            }
            if (bss != null) {
                name = bss.getAccountType();
                summary = bss.getAccountName();
            }
            return bss;
        }

        public String getTypeName(Context con) {
            String str = "";
            // Only types 0, 1, 2, 3 and 6 get a key; every other type, including 4, 7 and 8,
            // returns the empty string.
            switch (moduleType) {
                case 0:
                    str = "phonebook";
                    break;
                case 1:
                    str = "calendar";
                    break;
                case 2:
                    str = "sms";
                    break;
                case 3:
                    str = "bookmark";
                    break;
                case 6:
                    str = "task";
                    break;
            }
            return str;
        }

        public String getDisplayName(Context con) {
            String str = "";
            // Covers the same types as createHandler (0 to 4 and 6 to 8); type 5 and unknown types
            // give the empty string.
            switch (moduleType) {
                case 0:
                    str = con.getResources().getString(R.string.UI_MOD_PHONEBOOK);
                    break;
                case 1:
                    str = con.getResources().getString(R.string.UI_MOD_CALENDAR);
                    break;
                case 2:
                    str = con.getResources().getString(R.string.UI_MOD_SMS);
                    break;
                case 3:
                    str = con.getResources().getString(R.string.UI_MOD_BOOKMARK);
                    break;
                case 4:
                    str = con.getResources().getString(R.string.UI_MOD_PHOTO);
                    break;
                case 6:
                    str = con.getResources().getString(R.string.UI_MOD_TASK);
                    break;
                case 7:
                    str = con.getResources().getString(R.string.UI_MOD_SETTINGS);
                    break;
                case 8:
                    str = con.getResources().getString(R.string.UI_MOD_ALARMCLOCK);
                    break;
            }
            return str;
        }
        
        @Override
        public int compareTo(Object obj) {
            // Comparing with an object that is not a DMIPhoneModule throws ClassCastException.
            return compareByType((DMIPhoneModule)obj);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the wire format; any change needs the same change in the Parcel
            // constructor.
            dest.writeInt(revision);
            dest.writeInt(status);
            dest.writeInt(writeCount);
            dest.writeInt(moduleType);
            dest.writeString(mode);
            dest.writeString(name);
            dest.writeString(summary);
            dest.writeByte((byte) (forced ? 1 : 0));
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeByte((byte) (enabled ? 1 : 0));
        }

        @Override
        public String toString() {
            // Shows only the type number, so DMIPhone.toString lists the modules as run-together
            // digits, such as "016" for types 0, 1 and 6.
            return String.valueOf(moduleType);
        }
    }

    public ArrayList<DMIPhoneModule> modules = new ArrayList<DMIPhoneModule>();

    public DMIPhoneModule findModule(int moduleType) {
        // The first module with a matching type wins; returns null when none matches.
        for (int i = 0; i < modules.size(); i++) {
            DMIPhoneModule mod = modules.get(i);
            if (mod.moduleType == moduleType)
                return mod;
        }
        return null;
    }

    public ArrayList<String> getModuleTitles(Context con) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < modules.size(); i++) {
            DMIPhoneModule dm = modules.get(i);
            // Skips disabled modules and modules whose status is 1; titles keep the list order.
            if (dm.enabled && dm.status != 1) {
                titles.add(dm.getDisplayName(con));
            }
        }
        return titles;
    }

    public HashMap<Integer, Integer> getModuleStates() {
        HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();
        for (int i = 0; i < modules.size(); i++) {
            DMIPhoneModule dm = modules.get(i);
            // If two modules share a type, the later one's status overwrites the earlier one's.
            states.put(dm.moduleType, dm.status);
        }
        return states;
    }

    @Override
    public int describeContents() {
        return 0;
    }    

    DMIPhone(Parcel in) {
        btDevice = (DMIBTDevice) in.readParcelable(DMIBTDevice.class.getClassLoader());
        phoneModel = in.readString();
        configInfo = in.readString();
        processType = in.readString();
        // These reads write into the static title tables themselves, so unparceling replaces their
        // contents for the whole process. Parcel.readIntArray expects the incoming length to equal
        // the existing array's length.
        in.readIntArray(importedTitleResIds);
        in.readIntArray(importedTitlePluralResIds);
        if (modules==null)
            modules = new ArrayList<DMIPhoneModule>();
        // readTypedList makes the list hold exactly the parceled modules, each rebuilt through the
        // DMIPhoneModule Parcel constructor.
        in.readTypedList(modules, DMIPhoneModule.CREATOR);
    }

    public static final Parcelable.Creator CREATOR = new DMIPhoneCreator();
    
    public DMIPhone() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // btDevice must be non-null here, or toString throws NullPointerException.
        sb.append("m_bt:" + btDevice.toString() + "==m_phonemodel:" + phoneModel + "==m_cfgPhoneInfo:" + configInfo + "==m_phoneProcType:" + processType + "=={");

        for (DMIPhoneModule pm : modules) {
            sb.append(pm.toString());
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor: device, three strings, two int
        // arrays, then the modules.
        dest.writeParcelable(btDevice, flags);
        dest.writeString(phoneModel);
        dest.writeString(configInfo);
        dest.writeString(processType);
        dest.writeIntArray(importedTitleResIds);
        dest.writeIntArray(importedTitlePluralResIds);
        dest.writeTypedList(modules);
    }
}
