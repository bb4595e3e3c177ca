package com.quanonix.calendar;

import android.content.ContentResolver;
import android.net.Uri;

public class ProviderUtils {
	/** Returns the number of rows deleted; provider errors are left to the caller. */
	public static int delete(ContentResolver resolver, Uri uri, String where, String[] args) {
		return resolver.delete(uri, where, args);
	}
}
