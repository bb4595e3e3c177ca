/*
 * Writes calendar events received as typed field sets into the Android calendar provider, and
 * finds or creates the calendar they are stored in. process either decodes a JSON event carried in
 * field 10000 or walks the typed fields, turning text, times, alarm and recurrence fields into
 * ContentValues. It then inserts the event and an optional reminder, recording each new URI in
 * items. setAccount should run first to pick or create the target calendar, whose id is kept in
 * calendarId and used by every insert and by countChanges. getFlags creates the CalendarReader
 * that init and getVersion use, so it has to be called before either of them.
 */
package com.quanonix.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

/**
 * Relies on resolver, items, accountType and accountName inherited from BaseSyncSource; every
 * provider read and write goes through resolver.
 */
public class CalendarEventSync  extends BaseSyncSource {
	/**
	 * Target calendar row id for every inserted event; stays 1 until setAccount finds or creates
	 * the account's calendar.
	 */
	private int calendarId = 1;
	/**
	 * Set by findSyncCalendar when a calendar row matches accountType and accountName; setAccount
	 * clears it before each search so an earlier match cannot suppress insertSyncAccount.
	 */
	private boolean accountFound = false;
	
	/**
	 * Created anew by each getFlags call; init and getVersion dereference it, so calling them
	 * before getFlags throws NullPointerException.
	 */
	private CalendarReader syncWorker = null;
	
	private HashMap  fieldTypeMap = new HashMap();
	
	public  CalendarEventSync (Context context) {
		super(context);
		// Defaults for the account under which the calendar is looked up or created.
		accountType = "com.htc.pcsc";
		accountName = "PC Sync";
		
		fieldTypeMap.put(2, 0);
		fieldTypeMap.put(0, 1);
		fieldTypeMap.put(1, 100);
		fieldTypeMap.put(3, 101);
	}
	
	/**
	 * Inserts one event described by the JSON text of field 10000. Each known key is cast to
	 * String, so a key whose JSON value is not a string throws ClassCastException and the method
	 * returns 1; an empty field list fails the same way. Returns 0 on success, 20019 when the
	 * event or reminder insert yields null, and 1 for a null fieldSet or any exception.
	 */
	public int addEventFromJsonField(FieldSet fieldSet,boolean bCreate) {
		int nRet = 0;
		try {
			if (fieldSet != null) {
				// Only the first field of type 10000 is read; any further ones are ignored.
				ArrayList<Field> fieldsInJson = fieldSet.fieldsByType.get(10000);
				if(fieldsInJson != null) {
					String jsonStr = fieldsInJson.get(0).value;
					JSONObject jsEvent = new JSONObject(jsonStr);
					
					ContentValues values = new ContentValues();
					// The device timezone is the default; a JSON eventTimezone key overwrites it
					// below.
					values.put("eventTimezone", TimeZone.getDefault().getID());
					
					if (jsEvent.has("title")) 
						values.put("title", (String)jsEvent.get("title"));
					if (jsEvent.has("deleted")) 
						values.put("deleted", (String)jsEvent.get("deleted"));
					if (jsEvent.has("eventLocation")) 
						values.put("eventLocation",  (String)jsEvent.get("eventLocation"));
					if (jsEvent.has("description"))
						values.put("description", (String)jsEvent.get("description"));
					if (jsEvent.has("dtend")) 
						values.put("dtend", (String)jsEvent.get("dtend"));
					if (jsEvent.has("dtstart")) 
						values.put("dtstart", (String)jsEvent.get("dtstart"));
					if (jsEvent.has("duration")) 
						values.put("duration", (String)jsEvent.get("duration"));
					if (jsEvent.has("hasAlarm")) 
						values.put("hasAlarm", (String)jsEvent.get("hasAlarm"));
					values.put("hasAttendeeData", 1);
					if (jsEvent.has("rrule")) 
						values.put("rrule", (String)jsEvent.get("rrule"));
					if (jsEvent.has("eventTimezone")) 
						values.put("eventTimezone", (String)jsEvent.get("eventTimezone"));
					if (jsEvent.has("allDay")) 
						values.put("allDay",  (String)jsEvent.get("allDay"));
					// Only the value 1 gives availability 1; any other number gives 0, and a
					// non-numeric string throws NumberFormatException into the catch.
					if (jsEvent.has("availability")) {
						if(Integer.valueOf(jsEvent.getString("availability")) == 1)
							values.put("availability", 1);
						else
							values.put("availability", 0);
					}

					values.put("calendar_id", calendarId);
					values.put("hasExtendedProperties", 0);
					
					// Unlike process, this insert uses the plain events URI with no sync-adapter
					// parameters and sets no dirty column.
					Uri newEvent = resolver.insert(CalendarEvents.eventsUri, values);
					Logger.debug("G2Calendar", values.toString());
					if(newEvent != null) {
						// items collects every inserted URI, the event first and then its
						// reminder.
						items.add(newEvent);
						
						if (jsEvent.has("minutes")) {
							ContentValues values1 = new ContentValues();
							String minutes = (String)jsEvent.get("minutes");
							
							// The reminder is tied to its event by the numeric id at the end of
							// the returned event URI.
							values1.put("event_id", newEvent.getLastPathSegment());
							values1.put("minutes", minutes);
							
							Uri newReminder = resolver.insert(EventReminders.remindersUri, values1); 
							Logger.debug("G2Calendar", values1.toString());
							if (newReminder != null) {
								items.add(newReminder);
								nRet = 0;
							}
							else {
								nRet = 20019;
								Logger.warn("G2Calendar", "INSERT Event  Reminder failed ,Event id :" + newEvent.getLastPathSegment());
							}
						} 
					}
					else {
						nRet = 20019;
						Logger.error("G2Calendar", "INSERT ENVETN FAILED!");
					}
				}
			} else {
				nRet = 1;
			}
		}
		catch (Exception ex) {
			nRet = 1;
			Logger.error("G2Calendar", "addNewOneEvent Exception" + ex.getMessage());
			ex.printStackTrace();
		}
			
		return nRet;
	}
	
	/**
	 * Adds one event from a field set. Sets carrying field 10000 take the JSON path; otherwise the
	 * set must pass isEvent, or 20004 is returned. Fields are gathered in one pass over
	 * fieldsByType, and the rule and duration are derived after the pass. The event is inserted
	 * before any reminder because the reminder needs the new event id. Returns 0, 20019 for an
	 * empty field list, an unparsable date or a failed insert, or 1 on exception.
	 */
	@Override
	public int process(FieldSet fieldSet,boolean bCreate) {
		int nRet = 0;
		
		// The JSON path's result is passed on as process's result.
		if((fieldSet != null) && fieldSet.fieldsByType.containsKey(10000)) {
			nRet = addEventFromJsonField(fieldSet,bCreate);
		}
		else {
			try {
				
				if (isEvent(fieldSet)) {
					ContentValues values = new ContentValues();
					int stime = 0;
					Time dtstartTime = null;
					Time dtendTime = null;
					Time alarmBefore = null;
					// -1 means no reminder minutes are known; a reminder row is written only once
					// this value changes.
					long minutes = -1;
					String rrulStr = null;
					boolean hasAlarm = false;
					boolean alarmIsTime = false;

					// Null unless field 218 is present; passed to parseTime for both the start
					// field and the end field.
					String timezone = getTimezone(fieldSet);					
					Enumeration fieldKeys = fieldSet.fieldsByType.keys();
					
					while(fieldKeys.hasMoreElements()) {
						Integer key = (Integer) fieldKeys.nextElement();
						ArrayList<Field> fields = fieldSet.fieldsByType.get(key);						
						Field fieldItem = new Field();
						
						// An empty list for any key stops the whole item with 20019 before
						// anything is inserted.
						if(fields.size() > 0) {								
							fieldItem = fields.get(0);
						}
						else {
							nRet = 20019;
							Logger.warn("G2Calendar", "ITEM NO DATA ,FIELDID :" + key);
							return nRet;
						}
						
						// Both 11 and 16 write the title, so if both are present, the one visited
						// last wins; CRLF line ends become LF in all three text fields.
						if (key == 11 || key == 16) {
							// Summary
							values.put("title", fieldItem.value.replace("\r\n", "\n"));
							
						} else if (key == 12) {
							// Description
							values.put("description", fieldItem.value.replace("\r\n", "\n"));
							
						} else if (key == 13) {
							// location
							values.put("eventLocation", fieldItem.value.replace("\r\n", "\n"));
							
						} else if (key == 101) {
							// DTSTART 
							dtstartTime = parseTime(fieldItem.value, timezone);
							// An unparsable start aborts the item before the insert.
							if (dtstartTime == null) {
								nRet = 20019;
								return nRet;
							}

							values.put("dtstart", dtstartTime.toMillis(false));
							// Times are parsed in the field-218 zone, but the event is stamped
							// with the device zone.
							values.put("eventTimezone", TimeZone.getDefault().getID());
							
						} else if (key == 102) {
							// dtend
							dtendTime = parseTime(fieldItem.value, timezone);
							if (dtendTime == null) {
								nRet = 20019;
								return nRet;
							}
							
							values.put("dtend", dtendTime.toMillis(false));
							
						} else if (key == 204) {
							// Duration
	
							if (fieldItem.value.matches("P.*")) {
								// Values already in P-prefixed form are stored unchanged.
								values.put("duration", fieldItem.value);
							} else {
								// Otherwise the integer counts minutes: 30 gives P1800S, and 0
								// stores nothing.
								int tm = fieldItem.getIntValue();
								if (tm != 0) {
									values.put("duration", "P" + Integer.toString(tm * 60) + "S");
								}
							}
						} else if (key == 208) {
							// Field 208 seeds the recurrence interval; a 208 child of field 211
							// overrides it in populateRecurrence.
							stime = fieldItem.getIntValue();
						} else if (key == 104) {
							// Field 104 is kept raw and becomes the rule's until value.
							rrulStr = fieldItem.value;
							
						} else if (key == 201) {
							// A positive value turns reminders on. Child type 105 is an absolute
							// alarm time, converted to minutes after the insert; child 230 gives
							// minutes directly. Any other child, or no child, sets hasAlarm
							// without minutes, so no reminder row is written and the hasAlarm
							// column stays unset.
							if (fieldItem.getIntValue() > 0) {
								if (fieldItem.children.size() > 0) {
									Field childField = fieldItem.children.get(0);
									
									if (childField.getType() == 105) {
										values.put("hasAlarm", 1);
										hasAlarm = true;
										alarmIsTime = true;
										Time t = parseTime(childField.value, timezone);
										alarmBefore = t;
									} else if (childField.getType() == 230) {
										values.put("hasAlarm", 1);
										hasAlarm = true;
										minutes = Long.parseLong(childField.value);
									} else {
										hasAlarm = true;
									}
								} else {
									hasAlarm = true;
								}
							}
							
						} else if (key == 221) {
							// CBusy
							if (fieldItem.getIntValue() == 0)
								values.put("availability", 1);
							else
								values.put("availability", 0);
						}
					}
					
					// Set on every event, as in the JSON path.
					values.put("hasAttendeeData", 1);
					
					// An empty result, when field 211 is absent or yields no rule, leaves the
					// rrule column unwritten.
					String rrule = buildRecurrenceRule(fieldSet, dtstartTime, stime, rrulStr);
					if (rrule != null && rrule.length() > 0) {
						values.put ("rrule", rrule);
					}
					
					// Falls back to a zero-length event when the end is missing, unparsed (-1) or
					// earlier than the start. With no start field, dtstartTime is null here, the
					// call throws, and the catch returns 1 without inserting.
					if (dtendTime == null || dtendTime.toMillis(false) == -1 || dtstartTime.toMillis(false) > dtendTime.toMillis(false)) {
						// Set end time same as start
						values.put("dtend", dtstartTime.toMillis(false));
						dtendTime = dtstartTime;
					}
					
					// Both times are non-null from here whenever a start exists, so the computed
					// duration replaces any value taken from field 204.
					if (dtstartTime != null && dtendTime != null) {
						String duration = buildDuration(dtstartTime, dtendTime);
						if (duration != null && duration.length() > 0) {
							values.put("duration", duration);
						}
					}
					
					 
					values.put("calendar_id", calendarId);
					// Column names for the deleted, dirty and account fields come from
					// AccountKeys.
					values.put(AccountKeys.deletedColumn(), 0);
					values.put("hasExtendedProperties", 0);

					Uri uriEvent = CalendarEvents.eventsUri;  
					
					// From API 14, the insert identifies itself as a sync adapter for this account
					// through query parameters, as the CalendarContract provider expects, and
					// marks the row not dirty.
					if (Build.VERSION.SDK_INT >= 14) {
						values.put(AccountKeys.dirtyColumn(), 0);
						uriEvent = CalendarEvents.eventsUri.buildUpon()
								.appendQueryParameter("caller_is_syncadapter", "true")
								.appendQueryParameter(AccountKeys.accountNameColumn(), accountName)
								.appendQueryParameter(AccountKeys.accountTypeColumn(), accountType)
								.build();
					}
					
					Uri newEvent = resolver.insert(uriEvent, values);
					Logger.debug("G2Calendar", values.toString());
					if (newEvent != null) {
						items.add(newEvent);
						
						if(hasAlarm) {
							// values is reused for the reminder row, so all event columns are
							// cleared from it first.
							values.clear();
							values.put("event_id", newEvent.getLastPathSegment());

							// an absolute alarm time is turned into minutes before the start
							if (alarmIsTime) {
								// minutesBetween subtracts the alarm time from the start: a 10:00
								// start with a 09:45 alarm gives 15.
								minutes = minutesBetween (dtstartTime, alarmBefore);
							}
							if (minutes > 10080) // reminders are capped at one week
								minutes = 10080;
							
							// Stays -1 when the alarm child was neither 105 nor 230; the event
							// then stands alone and nRet keeps 0.
							if (minutes != -1) {
								values.put("minutes", minutes);
								Uri newReminder = resolver.insert(EventReminders.remindersUri, values);
								Logger.debug("G2Calendar", values.toString());
								
								if (newReminder != null) {
									items.add(newReminder);
									nRet = 0;
								}
								else {
									nRet = 20019;
									Logger.warn("G2Calendar", "INSERT Event  Reminder failed ,Event id :" + newEvent.getLastPathSegment());
								}
							}
						}
					}
					else {
						nRet = 20019;
						Logger.error("G2Calendar", "INSERT ENVETN FAILED!");
					}
					
				} else {
					// Field 1 is present with a non-zero value, so the item is not inserted.
					nRet = 20004;
				}
				
			} catch (Exception ex) {
				nRet = 1;
				Logger.error("G2Calendar", "addNewOneEvent Exception" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return nRet;
	}
	
	/**
	 * Delegates to the reader created by getFlags, which fills backupSet.
	 */
	@Override
	public int init(JSONObject backupSet) {
		return syncWorker.readInto(backupSet);
	} 
	
	/**
	 * Looks up the calendar for the new account and creates one only when none matched, so
	 * calendarId ends up pointing at it either way. Exceptions from insertSyncAccount are not
	 * caught here.
	 */
	@Override
	public void setAccount(String type, String name) {
		super.setAccount(type, name);
		accountFound = false;
		findSyncCalendar();

		if(accountFound != true)
			insertSyncAccount();
	}

    /**
     * Maps a weekday index 0 to 6 to the single bit 1 << dayOfWeek, so 3 gives 8. Any other value
     * logs a warning and returns 0.
     */
    public static int dayOfWeekToMask(int dayOfWeek)
    {
        int mask = 0;
        switch (dayOfWeek) {
        case 0:
            mask = 1;
            break;
        case 1: 
            mask = 2;
            break;
        case 2:
            mask = 4;
            break;
        case 3:
             mask = 8;   
            break;
        case 4:
            mask = 16;
            break;
        case 5:
            mask = 32;
            break;
        case 6:
            mask = 64;
            break;
        default:
            Logger.warn("G2Calendar", "bad day of week: " + dayOfWeek);
        }
        return mask;
    }

    /**
     * Whole minutes from b to a, truncated toward zero by the two integer divisions; positive when
     * b is earlier. For 10:00 and 09:44:30, the 930000 ms become 930 s and then 15.
     */
    public static long minutesBetween(Time a, Time b) {
        long msdiff = a.toMillis(false) - b.toMillis(false);
        msdiff = msdiff / 1000;
        msdiff = msdiff / 60;
        return msdiff;
    }

    /**
     * Builds the recurrence string from the first field 211. The start time is copied, shifted by
     * the millisecond offset parseGmtOffset returns for its timezone, and set on the rule before
     * populateRecurrence fills in the rest. Returns an empty string when 211 is missing, its list
     * is empty, populateRecurrence reports false, or anything throws.
     */
    public static String buildRecurrenceRule(FieldSet fieldSet, Time startTime, int stime, String rrulStr)  {
	  
    	String ret = "";
        try { 
            if (fieldSet.fieldsByType.containsKey(211)) {
                RecurrenceRule rule = new RecurrenceRule();
                
                ArrayList<Field> fields = fieldSet.fieldsByType.get(211);
                Field f = new Field();
                
                if (fields.size() > 0) {
                    f = fields.get(0);
                } else
                	return ret;

                // A copy, so the caller's dtstartTime keeps its own value.
                Time st = new Time(startTime);
                long gmtOffset = parseGmtOffset(st.timezone);
                st.set(st.toMillis(false) + gmtOffset);
                rule.setStartTime(st);
                
			    boolean bNormal = populateRecurrence(f, rule, stime, rrulStr);
			    if (bNormal) {
			    	ret = rule.toString();
			    	return ret;
			    }
            }
        } catch (Exception ex) {
        	Logger.error("G2Calendar", "getRecurrenceRule()" + ",Exception");
		    ex.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Copies the children of the recurrence field into rule. The field's own integer selects the
     * pattern; 0 logs a notice and returns false. Children give month occurrence (216), month day
     * (209), month (210), week mask (212), count (213) and interval (208); 223 is ignored. Any
     * non-zero type returns true, including values above 4, which set only the shared fields.
     */
    public static boolean populateRecurrence (Field recur, RecurrenceRule rule, int stime, String rrulStr) {
    	boolean bRet = false;
    	try {
	    	int monthDay = 0;
	        int monthOccurence = 0;
	        int month = 0;
	        int weekMask = 0;
	        
	    	int t = recur.getIntValue();
	    	
		    if (t != 0) {
		    	int children = recur.children.size();
		    	for (int i = 0; i < children; i++) {
		    		Field f = recur.children.get(i);
		    		
		    		if (f.type.intValue() == 216) {
		                monthOccurence = f.getIntValue();
		    		} else if (f.type.intValue() == 209) {
		    			monthDay = f.getIntValue();
		    		} else if (f.type.intValue() == 210) {
		                month = f.getIntValue();
		                
		            } else if (f.type.intValue() == 223) {
		            	// Skip - we use dtstart
		            } else if (f.type.intValue() == 212) {
		                weekMask = f.getIntValue();
		            } else if (f.type.intValue() == 213) {
		                rule.count = f.getIntValue();
		            } else if (f.type.intValue() == 208) {
		                stime = f.getIntValue();
		            }
		    	}
		    
		        // A zero interval from field 208 (top-level, or a child of 211) leaves the rule's default interval in place.
		        if (stime != 0) {
		            rule.interval = stime;
		        } 
		        
		        // rrulStr from field 104 is passed to until unchanged, and is null when that field
		        // was absent.
		        rule.until = rrulStr;
		        rule.startTime.normalize (true /* ignore dst */);
		        // Equals the byDayMask value used below for week-mask bit 1.
		        rule.weekStartMask = 65536;
		        
		        if (t == 1) {
		            rule.frequency = 4;
		            
		            // Pattern 1 lists days only when a week mask was sent. Each set bit of
		            // weekMask, lowest first, adds one entry with byDayNum 0 and a mask of 65536
		            // shifted left by the bit's position. For example, mask 21 (bits 1, 4 and 16)
		            // gives 65536, 262144 and 1048576, with byDayCount 3.
		            if (weekMask > 0) {
		            	int count = 0;
		            	
		                rule.byDayNum = new int[7];
		                rule.byDayMask = new int[7];
		                Logger.debug("G2Calendar", "nWeekMask:" + weekMask);
		                
		                if ((weekMask & 1) == 1) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 65536;
		                    
		                    count++;
		                }
		
		                if ((weekMask & 2) == 2) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 131072;
		                    
		                    count++;
		                }
		                
		                if ((weekMask & 4) == 4) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 262144;
		                    
		                    count++;
		                }
		                
		                if ((weekMask & 8) == 8) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 524288;
		                    
		                    count++;
		                }
		                
		                if ((weekMask & 0x10) == 16) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 1048576;
		                    
		                    count++;
		                }

		                if ((weekMask & 0x20) == 32) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 2097152;
		                    
		                    count++;
		                }
		                
		                if ((weekMask & 0x40) == 64) {
		                    rule.byDayNum[count] = 0;
		                    rule.byDayMask[count] = 4194304;
		                    
		                    count++;
		                }
		                
		                rule.byDayCount = count;
		            }
		            
		        } else if (t == 2) {
		        	int count = 0;
		        	
		            rule.frequency = 5;
		            
		            rule.byDayNum = new int[7];
		            rule.byDayMask = new int[7];
		            
		            // Pattern 2 always lists days; with no mask it uses the start's weekday, so a
		            // start with weekDay 2 yields mask 4 and the single entry 262144.
		            if (weekMask == 0) {
		                weekMask = dayOfWeekToMask (rule.startTime.weekDay);
		            }
		            Logger.debug("G2Calendar", "nWeekMask:" + weekMask);
		            if ((weekMask & 1) == 1) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 65536;
		                
		                count++;
		            }
		            
		            if ((weekMask & 2) == 2) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 131072;
		                
		                count++;
		            }
		            
		            if ((weekMask & 4) == 4) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 262144;
		                
		                count++;
		            }

		            if ((weekMask & 8) == 8) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 524288;
		                
		                count++;
		            }
		            
		            if ((weekMask & 0x10) == 16) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 1048576;
		                
		                count++;
		            }
		            
		            if ((weekMask & 0x20) == 32) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 2097152;
		                count++;
		            }

		            if ((weekMask & 0x40) == 64) {
		                rule.byDayNum[count] = 0;
		                rule.byDayMask[count] = 4194304;
		                count++;
		            }
		            rule.byDayCount = count;

		            Logger.debug("G2Calendar", "count:" + count);
		            
		        } else if (t == 3) {
		        	int count = 0;
		        	
		            rule.frequency = 6;
		            
		            // A missing month day falls back to the start date's day of the month.
		            if (monthDay == 0) {
		                monthDay = rule.startTime.monthDay;
		            }
		            
		            // Occurrence 0 repeats on that day number. Occurrence 1 repeats on the nth
		            // start weekday, where n is the week the day falls in: day 15 gives 15/7+1 =
		            // 3, and day 14 gives 2. Other occurrence values add no day rule.
		            if (monthOccurence == 0) {
		                rule.byMonthDayCount = 1;
		                rule.byMonthDay = new int[1];
		                rule.byMonthDay[0] = monthDay;
		            } else if (monthOccurence == 1) {
		                rule.byDayNum = new int[7];
		                rule.byDayMask = new int[7];
		                
		                if (monthDay % 7 == 0) {
		                	rule.byDayNum[count] = monthDay / 7;
		                } else {
		                	rule.byDayNum[count] = (monthDay / 7) + 1;
		                }

		                rule.byDayMask[count] = RecurrenceRule.weekdayToMask(rule.startTime.weekDay);
		                rule.byDayCount = 1;
		            }
		        } else if (t == 4) {
		        	int count = 0;
		        	
		            rule.frequency = 7;
		            
		            if (monthDay == 0) {
		                monthDay = rule.startTime.monthDay;
		            }
		            if (month == 0) {
		                // Time.month counts from 0, so adding 1 gives the 1-based month the rule
		                // stores.
		                month = rule.startTime.month + 1;
		            }
		            
		            // Same split as pattern 3, with the month added; the occurrence form sizes its
		            // arrays to one entry.
		            if (monthOccurence == 0) {
		                rule.byMonthDayCount = 1;
		                rule.byMonthDay = new int[1];
		                rule.byMonthDay[0] = monthDay;
		                rule.byMonthCount = 1;
		                rule.byMonth = new int[1];
		                rule.byMonth[0] = month;
		            } else if (monthOccurence == 1) {
		                rule.byMonthCount = 1;
		                rule.byMonth = new int[1];
		                rule.byMonth[0] = month;
		                rule.byDayCount = 1;
		                rule.byDayMask = new int[1];
		                rule.byDayMask[0] = RecurrenceRule.weekdayToMask(rule.startTime.weekDay);
		                
		                rule.byDayNum = new int[1];		                
		                if (monthDay % 7 == 0) {
		                	rule.byDayNum[count] = monthDay / 7;
		                } else {
		                	rule.byDayNum[count] = (monthDay / 7) + 1;
		                }
		            }
		        }
		        
		        // A count of 1 is stored as 0; any other count is kept.
		        if (rule.count == 1) {
		            rule.count = 0;
		            bRet = true;
		        } else {
		            bRet = true;
		        }
		    }
		    else {
		    	Logger.notice("G2Calendar", "populateEventRecurrence,"  + "no recurrence type !");
		    }
    	} catch (Exception ex) {
    		Logger.error("G2Calendar", "populateEventRecurrence()" + ",Exception");
    		ex.printStackTrace();
    	}
    	
	    return bRet;
	}

    /**
     * True unless field 1 has a first value other than 0. A missing field 1 or an empty list
     * counts as an event, and a null fieldSet throws inside the try, so the initial true is
     * returned.
     */
    public static boolean isEvent(FieldSet fieldSet) { 
    	boolean isEvent = true;
		try {
			isEvent = fieldSet.fieldsByType.containsKey(1);
	        if (isEvent) {
				ArrayList<Field> fields = fieldSet.fieldsByType.get(1);
			
				if (fields.size() > 0) {
			        int val = fields.get(0).getIntValue();
			        isEvent = (val == 0);
			    }
		    }
		} catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("G2Calendar", "isEvent exception" +  ex.getMessage());
        }
		
		return isEvent;
    }

    /**
     * Seconds from start to end, written as P<seconds>S: 10:00 to 11:30 gives P5400S. An end of -1
     * ms is replaced by the start, giving P0S.
     */
    private String buildDuration (Time startTime, Time endTime) {
    	String vCalDuration = "P";
    	
        if (endTime.toMillis(false) == -1 ) {
            endTime = startTime;
        }
        
        long elapsedSecs = endTime.toMillis(false) - startTime.toMillis(false);
        elapsedSecs /= 1000;
        vCalDuration += elapsedSecs;
        vCalDuration += "S";                                                
        
        return vCalDuration; 
    }
    
    /**
     * Returns the first value of field 218, with GMT prefixed unless it already starts with it, so
     * +0800 becomes GMT+0800. Returns null when the field is absent or empty, or on any exception,
     * which is logged.
     */
    public static String getTimezone(FieldSet fieldSet) {
		String tz = null;
		
		try {
	        if (fieldSet.fieldsByType.containsKey(218)) {
				ArrayList<Field> fields = fieldSet.fieldsByType.get(218);
			
				if (fields.size() > 0) {
			    	tz = fields.get(0).value;
			    	if(!tz.regionMatches(0, "GMT", 0, "GMT".length())) {
			    		tz = "GMT" + tz;
			    	}
			    }
		    }
		} catch (Exception ex) {
            Logger.warnException("G2Calendar", "Cannot getTimefromFld", ex);
        }

		return tz;
	}

	/**
	 * Counts undeleted rows across the whole events table, not only calendarId; a null cursor
	 * yields 0.
	 */
	@Override
	public int countAll() {	
    	Cursor cur = null;
		int nRet = 0;
		
		try {
			cur = resolver.query(CalendarEvents.eventsUri, null, "deleted= 0 ", null, null);
			if (cur != null) { 
				nRet = cur.getCount();
			} 
		} catch (Exception ex) {
			Logger.errorException("G2Calendar", "Event Counts Exception.", ex);
		} finally {
			if(cur != null)
				cur.close();
		}

		Logger.debug("G2Calendar", String.format("calendar count:%d", nRet));
		return nRet;
	}
	
	/**
	 * Returns 0 when the loop completes or the calendar has no rows, and 1 on any exception, which
	 * stops the deleting partway.
	 */
	@Override
    public int countChanges() { 
        Cursor cur = null;
        int nRet = 0;

		try { 
    		// Deletes every event of the calendar given by calendarId, removing reminders first
    		// when hasAlarm is "1". A null cursor throws, and the method returns 1.
    		cur = resolver.query(CalendarEvents.eventsUri, null, "calendar_id=" + calendarId, null, null);
			if (cur.getCount() > 0) {  
				// Positions the cursor on the first row so the do-while visits each row exactly
				// once.
				cur.moveToFirst();
				do {
				   String key = cur.getString(cur.getColumnIndex("_id"));
	  			   String hasAlarm =cur.getString(cur.getColumnIndex("hasAlarm"));
				   
	  			   if(hasAlarm != null && "1".equals(hasAlarm)) {
	  			   		resolver.delete(EventReminders.remindersUri, "event_id=" + key, null);
	  			   }
				   
				   // Each event is deleted through its own id URI, after its reminders.
				   Uri eventUri = Uri.withAppendedPath(CalendarEvents.eventsUri, key);
				   resolver.delete(eventUri, null, null);
				   
				} while (cur.moveToNext());
			}
		} catch (Exception ex) {
			nRet = 1;
			Logger.errorException("G2Calendar", "DeleteAllEvents Exception.", ex);
		} finally {
			if(cur != null)
				cur.close();
		}
			
		return nRet;
    }
    
	/**
	 * Counts undeleted events whose calendar has the fixed account type, using a subquery on
	 * Calendars. A null cursor makes getCount throw, which is logged, and 0 is returned.
	 */
	@Override
	public int getItemCount() {
		Cursor cur = null;
		int nRet = 0;
		
		try {
			String condition = "calendar_id in (select _id from Calendars where " + 
							AccountKeys.accountTypeColumn() + " = 'com.htc.pcsc')";
			
			cur = resolver.query(CalendarEvents.eventsUri, null, condition + " and deleted = 0", null, null);
			nRet = cur.getCount();
		} catch (Exception ex) {
			Logger.errorException("G2Calendar", "InquireCalendarNumbers Exception.", ex);
		} finally {
			if(cur != null)
				cur.close();
		}
		
		Logger.debug("G2Calendar", String.format("calendar count in phonememory:%d", nRet));
		return nRet;
	}
    
	/**
	 * Replaces syncWorker with a new reader over this source and returns its openCursor result; it
	 * must run before init and getVersion.
	 */
	@Override
    public int getFlags() {
		syncWorker = new CalendarReader(this);
		return syncWorker.openCursor();
	}
    
	/**
	 * Returns the closeCursor result of the reader made by getFlags.
	 */
	@Override
    public int getVersion() {
		return syncWorker.closeCursor();
	}
    
    /**
     * Scans the calendar rows and takes the first whose account type and name equal this source's,
     * storing its _id in calendarId. Only IllegalArgumentException is caught, and the cursor is
     * closed on every exit.
     */
    private void findSyncCalendar() {
    	Cursor cursor = null;
		try {
			// Run query
			String[] projection = new String[] {
				"_id",
				AccountKeys.accountNameColumn(),
				AccountKeys.accountTypeColumn()
			};
				cursor = resolver.query(CalendarUris.calendarsUri, projection, null, null, null);
		   
				// This is the calendars list
				if (cursor != null && cursor.moveToFirst()) {
					Logger.info("G2Calendar","Listing Selected Calendars Only");
					do {
						String calAccountName = cursor.getString(cursor.getColumnIndex(AccountKeys.accountNameColumn()));
						String calAccountType = cursor.getString(cursor.getColumnIndex(AccountKeys.accountTypeColumn()));
					   
						String calID = cursor.getString(cursor.getColumnIndex("_id"));
						// The first match wins, so duplicate calendars for one account leave
						// calendarId on the earliest row returned.
						if(accountType.equals(calAccountType) && accountName.equals(calAccountName)) {
							accountFound = true;
							calendarId = Integer.parseInt(calID);
							break;
						}
					} while(cursor.moveToNext());
				}
				else
					Logger.info("G2Calendar","No Calendars");
					
		} catch(IllegalArgumentException ex) {
			ex.printStackTrace(); 
		} finally {
			if(cursor != null)
				cursor.close();
		}	
	}

	/**
	 * Creates a visible, event-syncing calendar for accountName and accountType, then adopts the
	 * new row id as calendarId. A null insert result throws when its last segment is parsed, and
	 * the exception propagates to setAccount. Returns 0 whenever it returns normally.
	 */
	synchronized private int insertSyncAccount() {
		ContentValues values = new ContentValues();
		
		values.put(AccountKeys.accountNameColumn(), accountName);
		values.put(AccountKeys.accountTypeColumn(), accountType);
		values.put("name", accountName);
		values.put(AccountKeys.displayNameColumn(), accountName);
		values.put(AccountKeys.visibleColumn(), 1);
		values.put("sync_events", 1);
		values.put("ownerAccount", accountName);
				
		values.put(AccountKeys.accessLevelColumn(), 700);
		values.put(AccountKeys.colorColumn(), -15584170);
		values.put(AccountKeys.timezoneColumn(), "America/Los_Angeles");
		
		// Only this account type gets its feed columns filled: cal_sync1 to cal_sync3 from API 14,
		// or a single url column before that, each containing the URL-encoded account name.
		if(accountType.equalsIgnoreCase("com.google")) {

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				values.put("cal_sync1", String.format("https://www.google.com/calendar/feeds/%s/private/full", URLEncoder.encode(accountName)));
				values.put("cal_sync2", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(accountName)));
				values.put("cal_sync3", String.format("https://www.google.com/calendar/feeds/default/allcalendars/full/%s", URLEncoder.encode(accountName)));
			} else {
				values.put("url", String.format("https://www.google.com/calendar/feeds/%s/private/full", URLEncoder.encode(accountName)));
			}
		}
		
		// As in process, the insert goes through the sync-adapter form of the URI with this
		// account.
		Uri calendarsUri =  CalendarUris.calendarsUri.buildUpon()
												.appendQueryParameter("caller_is_syncadapter", "true")
												.appendQueryParameter(AccountKeys.accountNameColumn(), accountName) 
												.appendQueryParameter(AccountKeys.accountTypeColumn(), accountType) 												
												.build();
	
		Uri uri = resolver.insert(calendarsUri, values);		
		calendarId = Integer.parseInt(uri.getLastPathSegment());
		
		Logger.info("G2Calendar","insertSyncAccount:" + uri);
		return 0;
	}
}
