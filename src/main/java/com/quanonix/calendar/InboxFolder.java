package com.quanonix.calendar;

import android.net.Uri;
import android.provider.Telephony;

class InboxFolder {
	static final Uri CONTENT_URI = Telephony.Sms.Inbox.CONTENT_URI;
}
