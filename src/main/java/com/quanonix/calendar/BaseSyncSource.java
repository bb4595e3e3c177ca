package com.quanonix.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

public abstract class BaseSyncSource {

	protected ContentResolver resolver = null;
	protected Context         context  = null;

	public BaseSyncSource(Context context) { 
		this.context   		  = context;
		this.resolver         = context.getContentResolver();
	}
	
	public        ArrayList items = new ArrayList();
	protected     BaseSyncSource  fallback    = null;
	protected     String    accountType = "com.htc.android.pcsc";
	protected     String    accountName = "pcsc";                
	protected     String    accountSuffix = "";

	public int init(JSONObject record) {
		return 1;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getAccountName() {
		return accountName;
	}
	
	/**
	 * Both values must be non-empty; otherwise the call is ignored and the current account,
	 * initially the defaults above, stays in place.
	 */
	public void setAccount(String sType, String sName)
	{
		if (sType == null || sName == null || sType.length() <= 0 || sName.length() <= 0)
			return;
		
		Logger.debug("CPIM", "SetAccount: sType = "+ sType);
		Logger.debug("CPIM", "SetAccount: sName = "+ sName);
		accountType = sType;
		accountName = sName;	
	}	

	public abstract int process(FieldSet record, boolean isMCB);

	/**
	 * Returns milliseconds, e.g. "GMT-08:30" gives -(8*3600000 + 30*60000) = -30600000. A missing
	 * sign counts as plus. Without a GMT match the default zone's raw offset is used, which leaves
	 * out daylight saving.
	 */
	protected static long parseGmtOffset(String p_timezone) {
		long gmt_offset;

		// get GMT offset
		// sample : "GMT+08:00", "GMT-08:00", "GMT+8:00", "GMT+8:0"
		Pattern p = Pattern.compile("GMT([+-]?)(\\d{1,2})[:]?(\\d{1,2})?");
		Matcher m = p.matcher(p_timezone);

		if (m.find()) {
			MatchResult result = m.toMatchResult();

			String signStr = result.group(1);
			String hourStr = result.group(2);
			String minStr = result.group(3);

			boolean isPlus = false;
			if (signStr == null || signStr.length() == 0 || signStr.equals("+"))
				isPlus = true;

			long offset = 0;
			if (hourStr != null && hourStr.length() > 0) {
				long hours = Long.parseLong(hourStr);
				offset += hours * 60 * 60 * 1000;
			}

			if (minStr != null && minStr.length() > 0) {
				long mins = Long.parseLong(minStr);
				offset += mins * 60 * 1000;
			}
			if (isPlus == false)
				offset = 0 - offset;

			gmt_offset = offset;

		} else {
			TimeZone tz = TimeZone.getDefault();
			gmt_offset = tz.getRawOffset();

		}

		return gmt_offset;

	}

	protected Time parseTime(String timeString, String tzString) {
		Time t;
		// Here isUTC means "needs shifting". A "Z" at index 0 is not seen, since only later
		// positions count.
		boolean isUTC = true;
		//if UTC string has included "Z", it is "Zulu time" (or GMT); otherwise it's local time
		//and is shifted by the zone's GMT offset below.
		if (timeString.indexOf("Z")>0) {
			isUTC=false;
		}
		else {
			isUTC=true;
		}

		t = new Time(Time.TIMEZONE_UTC);

		if (tzString != null)
			t.clear(tzString);
		else {
			TimeZone tz = TimeZone.getDefault();
			t.clear(tz.getDisplayName());
		}

		try {
			// Expects "YYYYMMDD", optionally followed by one separator character and "HHMMSS";
			// index 8 is skipped.
			int year   = Integer.valueOf(timeString.substring(0, 4));;
			int month  = Integer.valueOf(timeString.substring(4, 6));;
			int day    = Integer.valueOf(timeString.substring(6, 8));;
			int hour   = 0;
			int minute = 0;
			int second = 0;
			if (timeString.length() > 8) {
				hour   = Integer.valueOf(timeString.substring(9, 11));;
				minute = Integer.valueOf(timeString.substring(11, 13));;
				second = Integer.valueOf(timeString.substring(13, 15));;
			}

			// Time months are zero-based, so the parsed 1-12 month is lowered by one.
			t.set(second, minute, hour, day, month - 1, year);
			if (isUTC == true) {
				// The fields were set as UTC; subtracting the offset of the zone name set by
				// clear() turns that wall time into true UTC.
				t.set(t.toMillis(false) - BaseSyncSource.parseGmtOffset(t.timezone));
				t.normalize(false);
			}

		} catch (Exception e) {
			// On a parse error the Time is returned as far as it got, at least with the zone from
			// clear().
			e.printStackTrace();
			Logger.logException("CPIM", "parse starttime exception", e);
		}
		return t;
	}

	public abstract int countChanges();

	public abstract int countAll();

	public int getItemCount() {
		return countAll();
	}

	public int getFlags() {

		return 0;
	}

	public int getVersion() {

		return 0;
	}
}
