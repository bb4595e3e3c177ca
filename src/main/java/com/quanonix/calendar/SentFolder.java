package com.quanonix.calendar;

import android.net.Uri;
import android.provider.Telephony;

class SentFolder {
	static final Uri CONTENT_URI = Telephony.Sms.Sent.CONTENT_URI;
}
