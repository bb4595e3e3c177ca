package providers;

/**
 * Stands in for the system contacts provider (authority com.android.contacts): raw contacts,
 * their data rows and groups; "contacts" shows each raw contact as its own contact.
 */
public class ContactsProvider extends TableProvider {
	public ContactsProvider() {
		super("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT,"
				+ " deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, custom_ringtone TEXT, display_name TEXT)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER,"
				+ " is_super_primary INTEGER, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10,"
				+ " data11, data12, data13, data14, data15, phonetic_name_style TEXT)",
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, notes TEXT, account_name TEXT, account_type TEXT,"
				+ " deleted INTEGER DEFAULT 0)",
			"CREATE VIEW contacts AS SELECT _id, display_name, starred, custom_ringtone FROM raw_contacts");
	}
}
