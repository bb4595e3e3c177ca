/*
 * Maps a field-keyed Item onto rows in the Android calendar content provider, inserting one event
 * and at most one reminder per call. addnewItem reads each field ID into event columns and builds
 * an rrule through getRecurrenceRule and populateEventRecurrence. Time strings go through
 * String2Time and TimeZoneOffset, which turn GMT-style offsets into millisecond shifts. Inserted
 * URIs are appended to the inherited WrittenUri list. The static helpers count or delete every
 * event whose calendar_id is 1, the same calendar new events are written to.
 */
package com.quanonix.pim;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.quanonix.log.Logger;
import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class G2Calendar extends CPim {
	private final String TAG = "G2Calendar";

	public G2Calendar(ContentResolver contentRs) {
		cr = contentRs;
	}

	/**
	 * Returns the inherited m_pim when it is already set, cast to G2Calendar; otherwise it builds
	 * a new instance, stores it in m_pim and returns it. A later call with a different resolver
	 * still gets the first instance.
	 */
	public G2Calendar getInstance(ContentResolver ContentRs) {
		if (m_pim != null) {
			return (G2Calendar) m_pim;
		} else {
			m_pim = new G2Calendar(ContentRs);
			return (G2Calendar) m_pim;
		}
	}

	/**
	 * Counts rows whose calendar_id is 1. A null cursor or any exception gives 0, and the cursor
	 * is closed on both paths.
	 */
	public static int getEventCounts(ContentResolver m_cr) {
		int count = 0;
		Cursor cur = null;
		try {
			cur = m_cr.query(Calendar.Events.CONTENT_URI, null, "calendar_id=1", null,
					null);

			if (cur != null) {
				count = cur.getCount();
				cur.close();
			}
		} catch (Exception e) {
			Logger.e("G2Calendar", "Event Counts Exception.", e);
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			count = 0;
		}
		Logger.i("[calendar query]", String.format("calendar count:%d", count));
		return count;
	}

	/**
	 * Returns 0 on success and 1 if any query or delete throws. Rows deleted before the exception
	 * stay deleted.
	 */
	public static int DeleteAllEvents(ContentResolver m_cr) {
		int nRet = 0;
		Cursor cur = null;
		try {
			cur = m_cr.query(Calendar.Events.CONTENT_URI, null, "calendar_id=1", null,
					null);
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				do {
					String eventID = cur.getString(cur.getColumnIndex("_id"));
					String hasAlarm = cur.getString(cur
							.getColumnIndex("hasAlarm"));
					// Reminders are removed by event_id before their event is deleted, and only
					// for rows whose hasAlarm column reads exactly "1".
					if (hasAlarm != null && "1".equals(hasAlarm)) {
						m_cr.delete(Calendar.Reminders.CONTENT_URI, "event_id="
								+ eventID, null);
					}
					Uri uriEvent = Uri.withAppendedPath(Calendar.Events.CONTENT_URI,
							eventID);
					m_cr.delete(uriEvent, null, null);
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			Logger.e("G2Calendar", "DeleteAllEvents Exception.", e);
			nRet = 1;
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return nRet;
	}

	/**
	 * Returns 0 on success, 1 on an exception, 20004 when IsEvent rejects the item, and 20019 on
	 * an empty field list, an unparsable time or a failed insert. If the reminder insert fails,
	 * the event row already written stays in place and its URI stays in WrittenUri.
	 */
	@Override
	public int addnewItem(Item objItem, boolean bLast) {
		int nRet = 0;
		try {
			boolean bs = IsEvent(objItem);
			if (!bs) {
				return 20004;
			}
			ContentValues values = new ContentValues();
			Time dtStart = null;
			Time dtEnd = null;
			Time dtReminder = null;
			int nRecurCount = 0;
			String sRecurUtil = null;
			boolean bHasAlarms = false;
			long tmReminder = -1;
			boolean bReminderTime = false;

			String strTZone = getTimeZonefromFld(objItem);

			// Only the first Field of each ID is read. Every branch writes to values or to a
			// local, and the locals are used only after the loop, so key order affects nothing
			// except which of fields 11 and 16 last sets the title.
			Enumeration<Integer> enmkeys = objItem.m_objFieldArray.keys();
			while (enmkeys.hasMoreElements()) {
				Integer nfldID = enmkeys.nextElement();
				ArrayList<Field> fldArrVal = objItem.m_objFieldArray.get(nfldID);
				Field fld = new Field();
				if (fldArrVal.size() <= 0) {
					Logger.e(TAG, "ITEM NO DATA ,FIELDID :" + nfldID);
					return 20019;
				} else {
					fld = fldArrVal.get(0);
				}

				// subject / title
				if (nfldID == 11 || nfldID == 16) {
					// Fields 11 and 16 both become the title. CRLF pairs are turned into LF here
					// and for location and description.
					values.put("title", fld.m_strBuffer.replace("\r\n", "\n"));
				} else if (nfldID == 13) {
					values.put("eventLocation", fld.m_strBuffer.replace("\r\n", "\n"));
				} else if (nfldID == 12) {
					values.put("description", fld.m_strBuffer.replace("\r\n", "\n"));
				}
				// start time
				else if (nfldID == 101) {
					String strdtime = fld.m_strBuffer;
					dtStart = String2Time(strdtime, strTZone);
					if (dtStart == null) {
						return 20019;
					}
					// The start is stored as epoch millis, while eventTimezone is always the
					// device default zone ID, whatever zone field 218 gave.
					values.put("dtstart", dtStart.toMillis(false));
					values.put("eventTimezone", TimeZone.getDefault().getID());
				}
				// end time
				else if (nfldID == 102) {
					String strdtime = fld.m_strBuffer;
					dtEnd = String2Time(strdtime, strTZone);
					if (dtEnd == null) {
						return 20019;
					}
					values.put("dtend", dtEnd.toMillis(false));
				}
				// duration
				else if (nfldID == 204) {
					// Field 204 is taken as minutes and turned into seconds, so 90 becomes
					// "P5400S". Later, computeDuration replaces this value whenever both start and
					// end times exist.
					int nduration = fld.GetInt();
					if (nduration != 0) {
						String data = Integer.toString(nduration * 60);
						String strValue = "P" + data + "S";
						values.put("duration", strValue);
					}
				} else if (nfldID == 208) {
					nRecurCount = fld.GetInt();
				} else if (nfldID == 104) {
					sRecurUtil = fld.m_strBuffer;
				} else if (nfldID == 201) {
					// Field 201 only marks an alarm when its value is positive. Its first property
					// then gives the reminder either as an absolute time (ID 105) or directly as
					// minutes (ID 230). With no property, bHasAlarms is set but tmReminder stays
					// -1, so no reminder row is written.
					if (fld.GetInt() > 0) {
						bHasAlarms = true;
						if (fld.m_property.size() > 0) {
							Field proFld = fld.m_property.get(0);
							if (proFld.GetID() == 105) {
								values.put("hasAlarm", 1);
								String strdtime = proFld.m_strBuffer;
								dtReminder = String2Time(strdtime, strTZone);
								bReminderTime = dtReminder != null;
							} else if (proFld.GetID() == 230) {
								values.put("hasAlarm", 1);
								String strdtime = proFld.m_strBuffer;
								tmReminder = Long.parseLong(strdtime);
							}
						}
					}
				}
			}
			// Recur
			String strData = getRecurrenceRule(objItem, dtStart, nRecurCount, sRecurUtil);
			// An empty string means there is no recurrence field or it could not be built, and
			// then no rrule column is written.
			if (strData != null && strData.length() > 0) {
				values.put("rrule", strData);
			}

			// A missing end, or an end before the start, is set to the start, so such an event
			// gets a zero length.
			if (dtEnd == null || dtEnd.toMillis(false) == -1 || dtStart.toMillis(false) > dtEnd.toMillis(false)) {
				dtEnd = dtStart;
				values.put("dtend", dtEnd.toMillis(false));
			}

			if (dtStart != null && dtEnd != null) {
				// computeDuration always returns a non-empty "P...S" string, so this branch always
				// runs. For example, 10:30 to 10:40 gives "P600S".
				String duration = computeDuration(dtStart, dtEnd);

				if (duration.length() > 0) {
					values.put("duration", duration);
				}
			}

			values.put("calendar_id", 1);
			values.put("visibility", 0);
			values.put("transparency", 0);
			values.put("hasExtendedProperties", 0);

			Uri eventUri = cr.insert(Calendar.Events.CONTENT_URI, values);
			Logger.i("----", values.toString());

			if (eventUri != null) {
				WrittenUri.add(eventUri);
			} else {
				Logger.e(TAG, "INSERT ENVETN FAILED!");
				return 20019;
			}

			// reminder
			if (bHasAlarms) {
				// The event values are cleared and reused for the reminder row, which links to the
				// new event through the last path segment of its URI.
				values.clear();
				values.put("event_id", eventUri.getLastPathSegment());
				if (bReminderTime) {
					// An absolute reminder time becomes minutes before the start. With a start at
					// 10:30 and a reminder at 10:15, that is 15.
					tmReminder = computeReminderTime(dtStart, dtReminder);
				}
				// at most one week
				if (tmReminder > 10080)
					tmReminder = 10080;
				// -1 is the sentinel for no usable reminder, for example when the 105 time failed
				// to parse.
				if (tmReminder != -1) {
					values.put("minutes", tmReminder);
					Uri reminderUri = cr.insert(Calendar.Reminders.CONTENT_URI, values);
					Logger.i("----", values.toString());
					if (reminderUri != null) {
						WrittenUri.add(reminderUri);
					} else {
						Logger.e(TAG, "INSERT Event  Reminder failed ,Event id :" + eventUri.getLastPathSegment());
						return 20019;
					}
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "addNewOneEvent Exception" + e.getMessage());
			e.printStackTrace();
			nRet = 1;
		}
		return nRet;
	}

	/**
	 * Returns true when field 1 is missing, its list is empty, or its first value is 0. Any
	 * exception also leaves the result true.
	 */
	private boolean IsEvent(Item objItem) {
		boolean bs = true;
		try {
			bs = objItem.m_objFieldArray.containsKey(1);
			if (bs) {
				ArrayList<Field> fldArray = objItem.m_objFieldArray.get(1);
				if (fldArray.size() > 0) {
					Field fld = fldArray.get(0);
					if (fld.GetInt() == 0) {
						bs = true;
					} else {
						bs = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "isEvent exception" + e.getMessage());
		}
		return bs;
	}

	/**
	 * Reads the first value of field 218 and adds a "GMT" prefix when it lacks one, so "+08:00"
	 * becomes "GMT+08:00" and "GMT+8" is kept. Returns null when the field is absent or reading it
	 * throws.
	 */
	private String getTimeZonefromFld(Item objItem) {
		String strTZ = null;
		try {
			if (objItem.m_objFieldArray.containsKey(218)) {
				ArrayList<Field> fldArray = objItem.m_objFieldArray.get(218);
				if (fldArray.size() > 0) {
					Field fld = fldArray.get(0);
					strTZ = fld.m_strBuffer;
					if (!strTZ.regionMatches(0, "GMT", 0, "GMT".length()))
						strTZ = "GMT" + strTZ;

				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "Cannot getTimefromFld", e);
			strTZ = null;
		}
		return strTZ;
	}

	/**
	 * Maps weekDay 0..6 to the single bit 1 << weekDay, so 3 gives 8. Any other input is logged
	 * and gives 0, which selects no day in the mask tests.
	 */
	private int WeekDay2GenerialWeekDay(int nWeekDay) {
		int nGWeekDay = 0;
		switch (nWeekDay) {
		case 0:
			nGWeekDay = 1;
			break;
		case 1:
			nGWeekDay = 2;
			break;
		case 2:
			nGWeekDay = 4;
			break;
		case 3:
			nGWeekDay = 8;
			break;
		case 4:
			nGWeekDay = 16;
			break;
		case 5:
			nGWeekDay = 32;
			break;
		case 6:
			nGWeekDay = 64;
			break;
		default:
			Logger.e(TAG, "bad day of week: " + nWeekDay);
			break;
		}
		return nGWeekDay;
	}

	/**
	 * Fills evtRecur from the recurrence field: its value is the type, and its properties give
	 * instance (216), day of month (209), month (210), week mask (212) and interval (213). Returns
	 * false for type 0 or on any exception. A type other than 1 to 4, or an instance other than 0
	 * or 1, sets only count, until and week start.
	 */
	private boolean populateEventRecurrence(Field fld, EventRecurrence evtRecur, int nRecurCount, String sRecurUtil) {
		boolean bs = true;
		try {
			int nWeekMask = 0;
			int nRecurtype = fld.GetInt();
			if (nRecurtype == 0) {
				Logger.d(TAG, "populateEventRecurrence,no recurrence type !");
				return false;
			} else {
				int nInstance = 0;
				int nDayOfMonth = 0;
				int nMonthOfYear = 0;

				// A property ID that appears twice keeps its last value, because later entries
				// overwrite the locals.
				int nCount = fld.m_property.size();

				// retrieve recurrence fields
				for (int i = 0; i < nCount; i++) {
					Field proFld = fld.m_property.get(i);
					if (proFld.m_nID == 216) {
						nInstance = proFld.GetInt();
					} else if (proFld.m_nID == 209) {
						nDayOfMonth = proFld.GetInt();
					} else if (proFld.m_nID == 210) {
						nMonthOfYear = proFld.GetInt();
					} else if (proFld.m_nID == 212) {
						nWeekMask = proFld.GetInt();
					} else if (proFld.m_nID == 213) {
						evtRecur.interval = proFld.GetInt();
					}
				}

				// A count of 0 means none is set, so the rule is bounded only by until, which is
				// copied even when null.
				if (nRecurCount != 0) {
					evtRecur.count = nRecurCount;
				}

				evtRecur.until = sRecurUtil;
				// The week start below uses the same value that the mask's lowest bit maps to.
				evtRecur.startDate.normalize(true);

				// set the default Week Start Day
				evtRecur.wkst = 65536;

				if (nRecurtype == 1) {
					evtRecur.freq = 4;

					if (nWeekMask > 0) {
						int count = 0;
						evtRecur.bydayNum = new int[7];
						evtRecur.byday = new int[7];

						Logger.i("----", "nWeekMask:" + nWeekMask);

						// Each mask bit, from 0x01 up to 0x40, adds one byday entry, and each
						// entry's value is twice the one before. Mask 54 (0x02, 0x04, 0x10, 0x20)
						// gives four entries. Entries past bydayCount stay zero.
						if ((nWeekMask & 0x01) == 1) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 65536;
							count++;
						}
						if ((nWeekMask & 0x02) == 2) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 131072;
							count++;
						}
						if ((nWeekMask & 0x04) == 4) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 262144;
							count++;
						}
						if ((nWeekMask & 0x08) == 8) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 524288;
							count++;
						}
						if ((nWeekMask & 0x10) == 16) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 1048576;
							count++;
						}
						if ((nWeekMask & 0x20) == 32) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 2097152;
							count++;
						}
						if ((nWeekMask & 0x40) == 64) {
							evtRecur.bydayNum[count] = 0;
							evtRecur.byday[count] = 4194304;
							count++;
						}

						evtRecur.bydayCount = count;
					}
				} else if (nRecurtype == 2) {
					evtRecur.freq = 5;

					int count = 0;
					evtRecur.bydayNum = new int[7];
					evtRecur.byday = new int[7];

					// without a mask, repeat on the weekday of the start date
					if (nWeekMask == 0) {
						// With no mask, this type falls back to the start date's weekday; a
						// Wednesday (weekDay 3) gives mask 8.
						nWeekMask = WeekDay2GenerialWeekDay(evtRecur.startDate.weekDay);
					}

					Logger.i("----", "nWeekMask:" + nWeekMask);

					if ((nWeekMask & 0x01) == 1) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 65536;
						count++;
					}
					if ((nWeekMask & 0x02) == 2) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 131072;
						count++;
					}
					if ((nWeekMask & 0x04) == 4) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 262144;
						count++;
					}
					if ((nWeekMask & 0x08) == 8) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 524288;
						count++;
					}
					if ((nWeekMask & 0x10) == 16) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 1048576;
						count++;
					}
					if ((nWeekMask & 0x20) == 32) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 2097152;
						count++;
					}
					if ((nWeekMask & 0x40) == 64) {
						evtRecur.bydayNum[count] = 0;
						evtRecur.byday[count] = 4194304;
						count++;
					}

					evtRecur.bydayCount = count;
					Logger.i("----", "count:" + count);
				} else if (nRecurtype == 3) {
					evtRecur.freq = 6;
					// A zero day of month defaults to the start date's day, for both instance
					// styles.
					if (nDayOfMonth == 0) {
						nDayOfMonth = evtRecur.startDate.monthDay;
					}
					if (nInstance == 0) {
						evtRecur.bymonthdayCount = 1;
						evtRecur.bymonthday = new int[1];
						evtRecur.bymonthday[0] = nDayOfMonth;
					} else if (nInstance == 1) {
						// nth weekday of the month, derived from nDayOfMonth
						evtRecur.bydayNum = new int[7];
						evtRecur.byday = new int[7];

						// The ordinal is the day rounded up to whole weeks: day 18 gives 18/7+1 =
						// 3, and day 14 gives exactly 2.
						if (nDayOfMonth % 7 == 0) {
							evtRecur.bydayNum[0] = nDayOfMonth / 7;
						} else {
							evtRecur.bydayNum[0] = nDayOfMonth / 7 + 1;
						}

						// The weekday comes from the start date, not from nDayOfMonth.
						evtRecur.byday[0] = EventRecurrence.timeDay2Day(evtRecur.startDate.weekDay);
						evtRecur.bydayCount = 1;
					}
				} else if (nRecurtype == 4) {
					evtRecur.freq = 7;

					if (nDayOfMonth == 0) {
						nDayOfMonth = evtRecur.startDate.monthDay;
					}
					if (nMonthOfYear == 0) {
						// month is zero base, nMonthOfYear is one based in
						// iFD, so add one here.
						nMonthOfYear = evtRecur.startDate.month + 1;
					}

					// A zero month is filled from the start date's zero-based month plus one, so a
					// November start gives 11.
					if (nInstance == 0) {
						// day of month in current year
						evtRecur.bymonthdayCount = 1;
						evtRecur.bymonthday = new int[1];
						evtRecur.bymonthday[0] = nDayOfMonth;
						evtRecur.bymonthCount = 1;
						evtRecur.bymonth = new int[1];
						evtRecur.bymonth[0] = nMonthOfYear;
					} else if (nInstance == 1) {
						// nth weekday of the month, derived from nDayOfMonth
						evtRecur.bymonthCount = 1;
						evtRecur.bymonth = new int[1];
						evtRecur.bymonth[0] = nMonthOfYear;
						evtRecur.bydayCount = 1;
						evtRecur.byday = new int[1];
						evtRecur.byday[0] = EventRecurrence.timeDay2Day(evtRecur.startDate.weekDay);
						evtRecur.bydayNum = new int[1];

						if (nDayOfMonth % 7 == 0) {
							evtRecur.bydayNum[0] = nDayOfMonth / 7;
						} else {
							evtRecur.bydayNum[0] = nDayOfMonth / 7 + 1;
						}
					}
				}
				// An interval of 1 is reset to 0 before the rule is written.
				if (evtRecur.interval == 1) {
					evtRecur.interval = 0;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "populateEventRecurrence(),Exception");
			Logger.d(TAG, "populateEventRecurrence Exception", e);
			bs = false;
		}
		return bs;
	}

	/**
	 * Returns the rule text, or "" when field 211 is absent or empty, when population fails, or
	 * when any exception is thrown, for example from a null start time.
	 */
	private String getRecurrenceRule(Item objItem, Time dtStart, int nRecurCount, String sRecurUtil) {
		String strValue = "";
		try {
			boolean bRecur = objItem.m_objFieldArray.containsKey(211);
			if (bRecur) {
				ArrayList<Field> fldarr = objItem.m_objFieldArray.get(211);
				Field reurFld = new Field();
				if (fldarr.size() > 0) {
					reurFld = fldarr.get(0);

					EventRecurrence evtRecur = new EventRecurrence();

					// Set the start date.
					Time st = new Time(dtStart); // do not modify the original Time
					// The copy is shifted forward by its own zone's offset before it becomes the
					// rule start, so weekday and month-day defaults are read from the shifted wall
					// time. dtStart itself is left unchanged.
					st.set(st.toMillis(false) + TimeZoneOffset(st.timezone));
					evtRecur.setStartDate(st);

					boolean bfastore = populateEventRecurrence(reurFld, evtRecur, nRecurCount, sRecurUtil);
					if (bfastore) {
						strValue = evtRecur.toString();
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "getRecurrenceRule(),Exception");
			e.printStackTrace();
		}
		return strValue;
	}

	/**
	 * Returns whole minutes, truncated, of the start minus the reminder time. It is negative when
	 * the reminder comes after the start.
	 */
	private long computeReminderTime(Time dtStart, Time dtReminder) {
		return (dtStart.toMillis(false) - dtReminder.toMillis(false)) / 1000 / 60;
	}

	// offset in milliseconds of a "GMT[+-]hh[:mm]" zone, or the default zone's raw offset
	private long TimeZoneOffset(String timezone) {
		// The pattern is found anywhere in the name, and the minutes group is optional.
		// "GMT-05:30" gives -(5*3600000 + 30*60000) = -19800000, and "GMT8" counts as positive,
		// giving 28800000. A name with no GMT part uses the default zone's raw offset, without
		// daylight saving.
		long loffset = 0;
		boolean bPlus = false;
		Pattern pattern = Pattern.compile("GMT([+-]?)(\\d{1,2})[:]?(\\d{1,2})?");
		Matcher matcher = pattern.matcher(timezone);
		if (matcher.find()) {
			MatchResult matchResult = matcher.toMatchResult();
			String strSymbol = matchResult.group(1);
			String strHour = matchResult.group(2);
			String strMinute = matchResult.group(3);
			// An empty or "+" sign counts as positive, so only an explicit "-" negates the total.
			if (strSymbol == null || strSymbol.length() == 0 || strSymbol.equals("+"))
				bPlus = true;
			if (strHour != null && strHour.length() > 0)
				loffset += Long.parseLong(strHour) * 3600 * 1000;
			if (strMinute != null && strMinute.length() > 0)
				loffset += Long.parseLong(strMinute) * 60 * 1000;
			if (!bPlus)
				loffset = 0 - loffset;
		} else {
			loffset = TimeZone.getDefault().getRawOffset();
		}

		return loffset;
	}

	// translate time string to time
	private Time String2Time(String strTime, String strTZ) {
		// Returns null when the string cannot be parsed. A string with "Z" after its first
		// character is taken as UTC, anything else as
		// wall-clock time in strTZ.
		Time dttime = new Time(Time.TIMEZONE_UTC);
		// The format string itself is passed to Time.parse.
		boolean bLocaltime;
		if (strTime.indexOf("Z") > 0)
			bLocaltime = false; // UTC time
		else
			bLocaltime = true; // local time

		// With no zone field, the default zone's display name is used as the zone. When that name
		// has no GMT form, TimeZoneOffset falls back to the raw offset.
		if (strTZ != null) {
			dttime.clear(strTZ);
		} else {
			// fall back to the default time zone
			dttime.clear(TimeZone.getDefault().getDisplayName());
		}
		try {
			dttime.parse(strTime);
			// For local strings, the zone offset is taken off the parsed millis and the Time is
			// set to that instant. A failed parse returns null, and addnewItem turns that into
			// code 20019.
			if (bLocaltime) {
				dttime.set(dttime.toMillis(false) - TimeZoneOffset(dttime.timezone));
				dttime.normalize(false);
			}
		} catch (Exception ee) {
			Logger.e(TAG, "parse starttime exception", ee);
			return null;
		}
		return dttime;
	}

	/**
	 * Returns the span from start to end in whole seconds as "P<n>S". An end whose millis are -1
	 * is replaced by the start, which gives "P0S".
	 */
	private String computeDuration(Time dtstart, Time dtEnd) {

		long start = dtstart.toMillis(false);
		long end = (dtEnd.toMillis(false) == -1 ? dtstart : dtEnd).toMillis(false);
		long duration = (end - start) / 1000;

		String data = "P" + duration + "S";
		return data;
	}

	/**
	 * Builds a sample item with UTC times, a count of 1, an until date and recurrence type 4 whose
	 * properties give day 18, mask 54 and instance 0, then returns whatever addnewItem returns for
	 * it.
	 */
	public int testCalenar() {
		Item objItem = new Item();
		objItem.AddFieldString(1, String.valueOf(0));
		objItem.AddFieldString(11, "subject");
		objItem.AddFieldString(13, "location");
		objItem.AddFieldString(12, "body");

		objItem.AddFieldString(101, "20091118T103000Z");
		objItem.AddFieldString(102, "20091118T104000Z");
		objItem.AddFieldString(105, "20091118T101500Z");

		objItem.AddFieldString(208, "1");
		objItem.AddFieldString(104, "20091216T102500Z");

		// recurrence type
		Field field = new Field();
		field.m_nID = 211;
		field.m_strBuffer = String.valueOf(4);

		Field profld1 = new Field();
		profld1.m_nID = 209;
		profld1.m_strBuffer = "18";
		field.AddProperty(profld1);

		Field profld2 = new Field();
		profld2.m_nID = 213;
		profld2.m_strBuffer = "1";
		field.AddProperty(profld1);

		Field profld3 = new Field();
		profld3.m_nID = 212;
		// 54 sets mask bits 0x02, 0x04, 0x10 and 0x20. Type 4 does not read the mask.
		int nn = 54;
		profld3.m_strBuffer = String.valueOf(nn);
		field.AddProperty(profld3);

		Field profld4 = new Field();
		profld4.m_nID = 216;
		profld4.m_strBuffer = "0";
		field.AddProperty(profld4);

		objItem.AddField(field);

		return addnewItem(objItem, true);
	}
}
