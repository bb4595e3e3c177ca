/*
 * Turns a compact vCalendar-style recurrence rule such as "W1 MO TU 19971231T000000" into a set of
 * string fields and then copies them into an Item. InitRecurrence picks a parser from the rule's
 * prefix, and that parser fills the shared fields. AddRecurrenceToItem then maps those fields to
 * numeric field IDs through a tag lookup table. Parsers only overwrite the fields they touch, so
 * ResetRecurrence must run between rules or values from an earlier rule carry over. Call
 * InitRecurrence before AddRecurrenceToItem; otherwise only empty fields exist and only a bare
 * recurrence Field is added.
 */
package com.quanonix.vxx.vcalendar;

import com.quanonix.publicobj.Field;
import com.quanonix.publicobj.Item;

import java.util.HashMap;

public class VCalRecurrence {
	
	/**
	 * Set by the parsers: "1" for D rules, "2" for W, "3" for MP and MD, "4" for YM and YD.
	 */
	private String strRecurType;
	private String strStartTime;
	private String strEndTime;
	private String strDayOfMonth;
	private String strMonthOfYear;
	private String strDayOfYear;
	/**
	 * Week position taken from MP rules, with any '+' or '-' removed, so "1+" is stored as "1".
	 */
	private String strWeekFlag;
	/**
	 * Decimal text of the OR-ed weekday bits, for example "6" for MO plus TU; it stays empty when
	 * no weekday code was read.
	 */
	private String strWeekMask;
	private String strInterval;
	/**
	 * "1" for MP, D, W and YD rules and "0" for MD and YM rules.
	 */
	private String strInstance;
	private String strRepeatTime;
	
	public VCalRecurrence() {
		ResetRecurrence();
	}
	
	public void ResetRecurrence() {
		strRecurType = "";
		strStartTime = "";
		strEndTime = "";
		strDayOfMonth = "";
		strMonthOfYear = "";
		strDayOfYear = "";
		strWeekFlag = "";
		strWeekMask = "";
		strInterval = "";
		strInstance = "";
		strRepeatTime = "";
	}
	
	/**
	 * Returns true for the MP, MD, D, W, YM and YD prefixes. A plain M prefix and unknown prefixes
	 * return false. A value shorter than two characters returns false and leaves every field
	 * unchanged, while a null value throws when its length is read.
	 */
	public boolean InitRecurrence(String strRecurValue) {
		boolean bRet = false;
		if (strRecurValue.length() >= 2) {
			String strSeparatingChar = " ";
			// One dot anywhere switches the separator for the whole rule, so "W1.MO.TU" splits on
			// dots and any spaces in it become part of the tokens.
			if (strRecurValue.indexOf(".") != -1) {
				strSeparatingChar = "."; //$NON-NLS-1$
			}
			// MP and MD must be tested before the single-letter M, because startsWith("M") also
			// matches them.
			if (strRecurValue.startsWith("MP")) { //$NON-NLS-1$
				ParseMonthlyByPos(strRecurValue, strSeparatingChar);
				bRet = true;
			} else if (strRecurValue.startsWith("MD")) { //$NON-NLS-1$
				ParseMonthlyByDay(strRecurValue, strSeparatingChar);
				bRet = true;
			} else if (strRecurValue.startsWith("M")) { //$NON-NLS-1$
				// ParseMinuteOp has an empty body, so an M rule changes nothing and the method
				// returns false.
				ParseMinuteOp(strRecurValue, strSeparatingChar);
			} else if (strRecurValue.startsWith("D")) { //$NON-NLS-1$
				ParseDaily(strRecurValue, strSeparatingChar);
				bRet = true;
			} else if (strRecurValue.startsWith("W")) { //$NON-NLS-1$
				ParseWeekly(strRecurValue, strSeparatingChar);
				bRet = true;
			} else if (strRecurValue.startsWith("YM")) { //$NON-NLS-1$
				ParseYearlyByMonth(strRecurValue, strSeparatingChar);
				bRet = true;
			} else if (strRecurValue.startsWith("YD")) { //$NON-NLS-1$
				ParseYearlyByDay(strRecurValue, strSeparatingChar);
				bRet = true;
			}
			// The parsers only require a leading digit and a 'T' for an end time, so this drops
			// fragments too short to hold an eight-digit date, for example "1T".
			if (strEndTime.length()>0 && strEndTime.length()<8) {
				strEndTime = "";
			}
		}
		return bRet;
	}
	
	/**
	 * Looks up each ID under strRecurTag plus a suffix such as ";TYPE". Start, end and repeat
	 * times become top-level string fields on the item. Day, month, instance, week and interval
	 * values are nested as properties of one recurrence Field whose own data is the type. Any key
	 * missing from the map is skipped silently.
	 */
	public void AddRecurrenceToItem(String strRecurTag, HashMap<String, Integer> hmVCalTagToID, Item item) {
		Field fieldRecur;
		Field fieldProperty;
		Integer fieldID;
		if (strStartTime.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";STARTTIME"); //$NON-NLS-1$
			if (fieldID != null) {
				item.AddFieldString(fieldID.intValue(), strStartTime);
			}
		}
		if (strEndTime.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";ENDTIME"); //$NON-NLS-1$
			if (fieldID != null) {
				item.AddFieldString(fieldID.intValue(), strEndTime);
			}
		}
		if (strRepeatTime.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";REPEATTIME"); //$NON-NLS-1$
			if (fieldID != null) {
				item.AddFieldString(fieldID.intValue(), strRepeatTime);
			}
		}
		// The recurrence Field is added at the end even when no ID matched and it carries no data
		// or properties.
		fieldRecur = new Field();
		if (strRecurType.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";TYPE"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldRecur.SetStringData(fieldID.intValue(), strRecurType);
			}
		}
		if (strDayOfMonth.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";DAYOFMONTH"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strDayOfMonth);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strMonthOfYear.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";MONTHOFYEAR"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strMonthOfYear);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strDayOfYear.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";DAYOFYEAR"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strDayOfYear);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strInstance.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";INSTANCE"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strInstance);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strWeekFlag.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";WEEKFLAG"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strWeekFlag);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strWeekMask.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";WEEKMASK"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strWeekMask);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		if (strInterval.length()>0) {
			fieldID = hmVCalTagToID.get(strRecurTag + ";INTERVAL"); //$NON-NLS-1$
			if (fieldID != null) {
				fieldProperty = new Field();
				fieldProperty.SetStringData(fieldID.intValue(), strInterval);
				fieldRecur.AddProperty(fieldProperty);
			}
		}
		item.AddField(fieldRecur);
	}
	
	// Week mask bits: SU=0x01, MO=0x02, TU=0x04, WE=0x08, TH=0x10, FR=0x20, SA=0x40
	
	private void ParseMonthlyByPos(String strRecurValue, String strSeparatingChar) {
	// MP<interval> <week position> <weekdays> [<end time>]
		int iSecondSeparatingCharPos;
		String strSpare;
		int iWeekMask;
		// Worked example for "MP1 1+ MO TU 19971231T000000": interval "1", week flag "1+" then
		// "1", mask 0x02|0x04 = 6, and end time "19971231T000000".
		strRecurType = String.valueOf(3);
		strInstance = "1"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		if (iSeparatingCharPos != -1) {
			// The interval is the text between the two-letter prefix and the first separator, so
			// "MP2 ..." gives "2"; with no separator at all, the rest of the string is used
			// instead.
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos++;
			iSecondSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {
				strWeekFlag = strRecurValue.substring(iSeparatingCharPos, iSecondSeparatingCharPos);
				iSecondSeparatingCharPos++;
				strSpare = strRecurValue.substring(iSecondSeparatingCharPos);
				iWeekMask = 0;
				// Consumes two-letter weekday codes, each optionally followed by a single
				// separator. A repeated code sets the same bit again, and the first pair that is
				// not a weekday code stops the loop.
				while (strSpare.length()>=2) {
					if (strSpare.startsWith("SU")) { //$NON-NLS-1$
						iWeekMask |= 0x01;
					} else if (strSpare.startsWith("MO")) { //$NON-NLS-1$
						iWeekMask |= 0x02;
					} else if (strSpare.startsWith("TU")) { //$NON-NLS-1$
						iWeekMask |= 0x04;
					} else if (strSpare.startsWith("WE")) { //$NON-NLS-1$
						iWeekMask |= 0x08;
					} else if (strSpare.startsWith("TH")) { //$NON-NLS-1$
						iWeekMask |= 0x10;
					} else if (strSpare.startsWith("FR")) { //$NON-NLS-1$
						iWeekMask |= 0x20;
					} else if (strSpare.startsWith("SA")) { //$NON-NLS-1$
						iWeekMask |= 0x40;
					} else {
						break;
					}
					if (strSpare.length()>2) {
						strSpare = strSpare.substring(2);
					} else {
						strSpare = ""; //$NON-NLS-1$
					}
					// Only one separator is removed, so "MO  TU" with two spaces leaves " TU",
					// which ends the loop and loses TU.
					if (strSpare.length()>0) {
						if( strSpare.startsWith(strSeparatingChar)) {
							strSpare = strSpare.substring(1);
						}
					}
				}
				if (iWeekMask != 0) {
					strWeekMask = String.valueOf(iWeekMask);
				}
				// Whatever is left after the weekday codes counts as an end time only if it starts
				// with a digit and contains a 'T'; a count such as "#10" is ignored.
				if (strSpare.length()>0 && strSpare.charAt(0)>='0' && strSpare.charAt(0)<='9' && strSpare.indexOf("T")!=-1) { //$NON-NLS-1$
					strEndTime = strSpare;
				}
			}
			// This also runs when no second separator exists, acting on whatever week flag the
			// field already held.
			strWeekFlag = strWeekFlag.replace("+", "").replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			strInterval = strRecurValue.substring(2);
		}
	}

	private void ParseMonthlyByDay(String strRecurValue, String strSeparatingChar) {
	// MD4 14
		String strTemp;
		int iSecondSeparatingCharPos;
		// Worked example for "MD4 14": there is one separator, so the interval is "4" and the day
		// of month is "14".
		strRecurType = String.valueOf(3);
		strInstance = "0"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		if (iSeparatingCharPos != -1) {
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos++;
			iSecondSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar, iSeparatingCharPos);
			// With two separators only the first day token is kept; "MD1 1 15 #0" stores day "1",
			// and "15 #0" is neither a day nor an end time because it has no 'T'.
			if (iSecondSeparatingCharPos != -1) {
				strTemp = strRecurValue.substring(iSeparatingCharPos, iSecondSeparatingCharPos);
				// A day token must start with a digit and contain no 'T', so "1-" is accepted
				// while "-1" is not.
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strDayOfMonth = strTemp;
				}
				iSecondSeparatingCharPos++;
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')!=-1) {
					strEndTime = strTemp;
				}
			} else {
				strTemp = strRecurValue.substring(iSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strDayOfMonth = strTemp;
				}
			}
			// Removes sign characters so "7-" becomes "7". It applies to whatever day of month the
			// field already held, not only to a value set in this call.
			strDayOfMonth = strDayOfMonth.replace("+", "").replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			strInterval = strRecurValue.substring(2);
		}
	}

	private void ParseMinuteOp(String strRecurValue, String strSeparatingChar) {
	// minute recurrence is not handled
	}

	private void ParseDaily(String strRecurValue, String strSeparatingChar) {
	// D16
		strRecurType = String.valueOf(1);
		strInstance = "1"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		if (iSeparatingCharPos != -1) {
			strInterval = strRecurValue.substring(1, iSeparatingCharPos);
			iSeparatingCharPos++;
			String strTemp = strRecurValue.substring(iSeparatingCharPos);
			// A trailing token that is not a date-time, such as "#10", leaves the end time
			// unchanged.
			if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')!=-1) {
				strEndTime = strTemp;
			}
		} else {
			strInterval = strRecurValue.substring(1);
		}
	}

	private void ParseWeekly(String strRecurValue, String strSeparatingChar) {
	// W<interval> <weekdays> [<end time>]
		int iWeekMask;
		String strSpare;
		// Worked example: "W2 MO WE FR" gives interval "2" and mask 0x02|0x08|0x20 = 42.
		strRecurType = String.valueOf(2);
		strInstance = "1"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		// Without a separator no weekday codes are read, so the week mask stays as it was.
		if (iSeparatingCharPos == -1) {
			strInterval = strRecurValue.substring(1);
			return;
		}
		strInterval = strRecurValue.substring(1, iSeparatingCharPos);
		iSeparatingCharPos++;
		strSpare = strRecurValue.substring(iSeparatingCharPos);
		iWeekMask = 0;
		// The same weekday scan as in ParseMonthlyByPos, starting directly after the interval.
		while (strSpare.length()>=2) {
			if (strSpare.startsWith("SU")) { //$NON-NLS-1$
				iWeekMask |= 0x01;
			} else if (strSpare.startsWith("MO")) { //$NON-NLS-1$
				iWeekMask |= 0x02;
			} else if (strSpare.startsWith("TU")) { //$NON-NLS-1$
				iWeekMask |= 0x04;
			} else if (strSpare.startsWith("WE")) { //$NON-NLS-1$
				iWeekMask |= 0x08;
			} else if (strSpare.startsWith("TH")) { //$NON-NLS-1$
				iWeekMask |= 0x10;
			} else if (strSpare.startsWith("FR")) { //$NON-NLS-1$
				iWeekMask |= 0x20;
			} else if (strSpare.startsWith("SA")) { //$NON-NLS-1$
				iWeekMask |= 0x40;
			} else {
				break;
			}
			if (strSpare.length()>2) {
				strSpare = strSpare.substring(2);
			} else {
				strSpare = ""; //$NON-NLS-1$
			}
			if (strSpare.length()>0) {
				if( strSpare.startsWith(strSeparatingChar)) {
					strSpare = strSpare.substring(1);
				}
			}
		}
		if (iWeekMask != 0) {
			strWeekMask = String.valueOf(iWeekMask);
		}
		if (strSpare.length()>0 && strSpare.charAt(0)>='0' && strSpare.charAt(0)<='9' && strSpare.indexOf("T")!=-1) { //$NON-NLS-1$
			strEndTime = strSpare;
		}
	}

	private void ParseYearlyByMonth(String strRecurValue, String strSeparatingChar) {
	// YM1 7
		int iSecondSeparatingCharPos;
		String strTemp;
		// Worked example: "YM1 7" gives interval "1" and month "7"; "YM1 6 7 #0" keeps only month
		// "6".
		strRecurType = String.valueOf(4);
		strInstance = "0"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		if (iSeparatingCharPos != -1) {
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos++;
			iSecondSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {
				strTemp = strRecurValue.substring(iSeparatingCharPos, iSecondSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strMonthOfYear = strTemp;
				}
				iSecondSeparatingCharPos++;
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				// The end time is taken only from the text after the second separator, so it is
				// never read when just one separator is present.
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')!=-1) {
					strEndTime = strTemp;
				}
			} else {
				strTemp = strRecurValue.substring(iSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strMonthOfYear = strTemp;
				}
			}
		} else {
			strInterval = strRecurValue.substring(2);
		}
	}

	private void ParseYearlyByDay(String strRecurValue, String strSeparatingChar) {
	// YD128
		int iSecondSeparatingCharPos;
		String strTemp;
		// "YD128" contains no separator, so the interval becomes "128" and the day of year stays
		// unchanged; "YD1 128" gives interval "1" and day "128".
		strRecurType = String.valueOf(4);
		strInstance = "1"; //$NON-NLS-1$
		int iSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar);
		if (iSeparatingCharPos != -1) {
			strInterval = strRecurValue.substring(2, iSeparatingCharPos);
			iSeparatingCharPos++;
			iSecondSeparatingCharPos = strRecurValue.indexOf(strSeparatingChar, iSeparatingCharPos);
			if (iSecondSeparatingCharPos != -1) {
				strTemp = strRecurValue.substring(iSeparatingCharPos, iSecondSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strDayOfYear = strTemp;
				}
				iSecondSeparatingCharPos++;
				strTemp = strRecurValue.substring(iSecondSeparatingCharPos);
				// As in the other parsers, this candidate end time must start with a digit and
				// contain a 'T' before it replaces the stored value.
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')!=-1) {
					strEndTime = strTemp;
				}
			} else {
				strTemp = strRecurValue.substring(iSeparatingCharPos);
				if (strTemp.length()>0 && strTemp.charAt(0)>='0' && strTemp.charAt(0)<='9' && strTemp.indexOf('T')==-1) {
					strDayOfYear = strTemp;
				}
			}
		} else {
			strInterval = strRecurValue.substring(2);
		}
	}
}
