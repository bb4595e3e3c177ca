package com.quanonix.calendar;

import android.net.Uri;
import android.provider.Telephony;

class DraftFolder {
	static final Uri CONTENT_URI = Telephony.Sms.Draft.CONTENT_URI;
}
