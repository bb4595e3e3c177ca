/*
 * Exports the device's contacts as JSON, one raw contact per call. openRawContacts opens a cursor
 * over raw contacts, keeping only id and starred and filtered by the writer's queryCondition. Each
 * readOneContact call fills a caller-supplied JSONObject: it adds the id and starred flag, reads
 * every Data row of that raw contact, sends each row to a parser chosen by MIME type, adds any
 * custom ringtone, then moves the cursor on. The per-kind arrays and the target object are
 * instance state that each call replaces, so one instance handles one contact at a time.
 * closeCursor releases the raw-contact cursor at the end.
 */
package com.quanonix.calendar;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.quanonix.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Repeated data kinds (names, phones, emails and so on) are collected in arrays and attached only
 * when non-empty. Single-valued kinds are written straight onto the contact object, where a later
 * row of the same kind overwrites an earlier one.
 */
class ContactReader {
	/**
	 * Supplies the content resolver, the raw-contact selection string and group-title lookup used
	 * below.
	 */
	final PhonebookWriter context;
	/**
	 * Each array holds the entries of one data kind for the contact being read. readOneContact
	 * recreates all of them on every call, and ReadPhoneData assumes they are non-null.
	 */
	private JSONArray		vecStructuredName;
	private JSONArray		vecEmails;
	private JSONArray		vecPhones;
	private JSONArray		vecIms;
	private JSONArray		vecWeb;
	private JSONArray		vecOrg;
	private JSONArray		vecAddr;
	private JSONArray		vecEvents;
	private JSONArray		vecSip;
	private JSONArray		vecGroup;
	/**
	 * Target object of the current readOneContact call. Parsers that store a single value put it
	 * here directly.
	 */
	private JSONObject contact;
	/**
	 * Positioned by openRawContacts and advanced once per readOneContact call.
	 */
	private Cursor rawCursor;
	/**
	 * Set once moveToNext fails, meaning the last raw contact has been read.
	 */
	private boolean finished;
	
	/**
	 * Leaves everything null. openRawContacts must run before readOneContact, because
	 * readOneContact reads rawCursor unconditionally.
	 */
	ContactReader(PhonebookWriter ctx) {
		context = ctx;
		vecStructuredName = null;
		vecEmails = null;
		vecPhones = null;
		vecIms = null;
		vecWeb = null;
		vecOrg = null;
		vecAddr = null;
		vecEvents = null;
		vecSip = null;
		vecGroup = null;
		contact = null;
		rawCursor = null;
		finished = false;
	}
	
	/**************************************************************************************************
	 Function: ParseCursor(), Parse one data row,
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark: An exception while dispatching the row is logged and not reported as an error.
	 *************************************************************************************************/
	private int ParseCursor(Cursor myCursor) {
		int err = 0;
		String strMimeType="default";
		
		if (null != myCursor) {
			try {
				// The MIME type alone selects the parser. A type not listed below matches no
				// branch and returns 0 with nothing stored.
				strMimeType = myCursor.getString(myCursor.getColumnIndex(Contacts.Data.MIMETYPE));
				// A null MIME type makes equals throw. The catch below then turns that into a
				// return of 0.
				if (strMimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					err = ParseStructuredName(myCursor);				// Name
				} else if (strMimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
					err = ParseAddress(myCursor);					// address
				} else if (strMimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
					err = ParseNickname(myCursor);
				} else if (strMimeType.equals(Note.CONTENT_ITEM_TYPE)) {
					err = ParseNote(myCursor);				// Note
				} else if (strMimeType.equals(Email.CONTENT_ITEM_TYPE)) {
					err = ParseEmail(myCursor);						// E-mail
				} else if (strMimeType.equals(Website.CONTENT_ITEM_TYPE)) {
					err = ParseWebsite(myCursor);					// web
				} else if (strMimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
					err = ParseNumber(myCursor);					// Phone number
				} else if (strMimeType.equals(Im.CONTENT_ITEM_TYPE)) {
					err = ParseIm(myCursor);			// im
				} else if (strMimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
					err = ParseOrganization(myCursor);				// Organization
				} else if (strMimeType.equals(Event.CONTENT_ITEM_TYPE)) {
					err = ParseEvent(myCursor);						// Event
				} else if (strMimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
					err = ParsePhoto(myCursor);						// Photo
				} else if (strMimeType.equals(SipAddress.CONTENT_ITEM_TYPE)) {
					err = ParseSipAddress(myCursor);
				} else if (strMimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
					err = ParseGroups(myCursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions thrown outside the individual parsers are swallowed, so a bad row
				// never stops the loop in ReadPhoneData.
				err = 0;
			}
			// Logs "default" as the type only when reading the MIME type column itself failed.
			Logger.debug("G2Phonebook","Out ParseCursor(),strMimeType:"+strMimeType);
		}
		return err;
	}
	
	/**************************************************************************************************
	 Function: ReadPhoneData(), read all data rows of one contact
	 Parameter: String strContactID, raw contact id.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ReadPhoneData(String strContactID) {
		int err = 0;
		Cursor phoneData = null;
		
		try {
			// The id comes from the raw-contact cursor's _ID column. It is placed into the
			// selection as text, not passed as an argument.
			String selectWhere = "raw_contact_id = " + strContactID;
			// A null projection returns every column, which the parsers need because each reads
			// different DATA columns by name.
			phoneData = context.resolver.query(Data.CONTENT_URI, null, selectWhere, null, null);
			if (null != phoneData) {
				// With no data rows, every array stays empty, no kind keys are added, and the
				// result stays 0.
				if (phoneData.moveToFirst()) {
					do {
						
						// The per-row result is discarded, so a failing parser never changes this
						// method's return value.
						ParseCursor(phoneData);
					} while (phoneData.moveToNext());
				}
				phoneData.close();
			}
			// Keys are attached only for non-empty kinds. A missing "number" key, for example,
			// means the contact had no phone rows.
			if (vecStructuredName.length()>0) {
				contact.put("structuredname", vecStructuredName);
			}
			if (vecPhones.length()>0) {
				contact.put("number", vecPhones);
			}
			if (vecAddr.length()>0) {
				contact.put("structuredpostal", vecAddr);
			}
			if (vecEmails.length()>0) {
				contact.put("email", vecEmails);
			}
			if (vecWeb.length()>0) {
				contact.put("website", vecWeb);
			}
			if (vecIms.length()>0) {
				contact.put("im", vecIms);
			}
			if (vecOrg.length()>0) {
				contact.put("organization", vecOrg);
			}
			if (vecEvents.length()>0) {
				contact.put("event", vecEvents);
			}
			if (vecSip.length()>0) {
				contact.put("sipaddress", vecSip);
			}
			if (vecGroup.length()>0) {
				contact.put("groups", vecGroup);
			}
			
		} catch (Exception e) {
			// The exception may come before the close above, so the cursor is closed here only if
			// it is still open. This avoids a second close.
			if (null != phoneData) {
				if (!phoneData.isClosed()) {
					phoneData.close();
				}
			}
			Logger.exception("read contact", " read contact  ReadPhoneData exception !", e);
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ReadPhoneData()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ReadOneContact(),get one contact and its information 
	 Parameter: JSONObject contactObj, receives one contact's information.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark: The raw contact cursor is always advanced to the next contact.
	 *************************************************************************************************/
	int readOneContact(JSONObject contactObj) {
		int err = 0;
		String strContactID = null;
		try {
			// Arrays are reset before the finished check. Each call therefore starts empty, even
			// one that returns early.
			vecStructuredName = new JSONArray();
			vecEmails = new JSONArray();
			vecPhones = new JSONArray();
			vecIms = new JSONArray();
			vecWeb = new JSONArray();
			vecOrg = new JSONArray();
			vecAddr = new JSONArray();
			vecEvents = new JSONArray();
			vecSip = new JSONArray();
			vecGroup = new JSONArray();
			// Parsers write single-valued kinds into this object, so the caller's object receives
			// all the fields.
			contact = contactObj;
			// After the last contact, the call adds nothing and returns 0. The finally block still
			// runs, and moveToNext keeps returning false past the end.
			if(finished)
			{
				return err;
			}
			// Both columns come from the projection chosen in openRawContacts. On an empty cursor
			// this read throws, the call returns 1, and the finally step marks the reader
			// finished.
			strContactID = rawCursor.getString(rawCursor.getColumnIndex(RawContacts._ID));
			// The starred flag is stored as the cursor's string form of the column, not as a
			// number.
			String strStarred = rawCursor.getString(rawCursor.getColumnIndex(RawContacts.STARRED));
			
			if (strStarred.length()>0) {
				contact.put("starred", strStarred);
			}
			
			Logger.info("read current Contact ID : ", strContactID);
			// With a null id, neither data rows nor ringtone are read, and the result stays 0.
			if (strContactID != null) {
				contact.put("id", strContactID);
				err = ReadPhoneData(strContactID);
				// The value returned to the caller reports a failure from either call.
				err |= ParseRingtone(strContactID);
			}
		} catch (Exception e) {
			err = 1;
			e.printStackTrace();
		} finally {
			// The cursor moves on even when reading failed, so one bad contact does not stall
			// iteration. With three raw contacts, the third call reads row 3, moveToNext fails,
			// and finished becomes true. A fourth call then returns 0 with nothing added.
			if(!rawCursor.moveToNext())
			{
				finished = true;
			}
		}
		Logger.debug("G2Phonebook","Out ReadOneContact()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseStructuredName(), get name
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseStructuredName(Cursor StructName) {
		int err = 0;
		String strItem = null;
		
		try {
			JSONObject structuredName = new JSONObject();
			// DATA1 through DATA9 are copied verbatim under data1..data9. Android's JSONObject.put
			// with a null value removes the key, so null columns simply leave that key absent.
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA1));
			
			structuredName.put("data1", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA2));
			
			structuredName.put("data2", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA3));
			
			structuredName.put("data3", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA4));
			
			structuredName.put("data4", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA5));
			
			structuredName.put("data5", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA6));
			
			structuredName.put("data6", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA7));
			
			structuredName.put("data7", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA8));
			
			structuredName.put("data8", strItem);
			
			strItem = StructName.getString(StructName.getColumnIndex(StructuredName.DATA9));
			
			structuredName.put("data9", strItem);
			// Appended rather than set, so a raw contact with two name rows yields two entries.
			vecStructuredName.put(structuredName);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseStructuredName()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseRingtone parse a customized ringtone
	 Parameter: String strContactId, contact id.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark: A failing query is not caught here.
	 *************************************************************************************************/
	private int ParseRingtone(String strContactId) {
		// err is never changed, so this method returns 0 whether or not a ringtone is found. A
		// query failure throws from the unguarded query below into readOneContact's catch, which
		// returns 1.
		int err = 0;
		
		String[] RINGTONE_PROJECTION = new String[] {
				RawContacts.CUSTOM_RINGTONE
		};
		// The selection matches the single raw contact whose id is being read.
		String selectRingtone = RawContacts._ID + "=" + strContactId;
		Cursor cursorringtone = this.context.resolver.query(RawContacts.CONTENT_URI, RINGTONE_PROJECTION, selectRingtone, null, null);
		try {
			String strRingtone = "";
			// With no row or an empty ringtone string, no custom_ringtone key is added.
			if (cursorringtone!=null &&  cursorringtone.moveToFirst()) {
				// Index 0 is the only projected column, CUSTOM_RINGTONE.
				strRingtone = cursorringtone.getString(0);
				if (strRingtone!=null && strRingtone.length()>0) {
					Logger.debug("G2Phonebook", "ParseRingtone(),custom_ringtone,"+strRingtone);
					contact.put("custom_ringtone", strRingtone);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("G2Phonebook","ParseRingtone(),Exception");
		}finally{
			if(cursorringtone!=null)
			{
				// Closed in finally, so the cursor is released even if put throws.
				cursorringtone.close();
			}
		}
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseNickname(), get nickname
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseNickname(Cursor nickNaMe) {
		int err = 0;
		JSONObject nickname = new JSONObject();
		
		try {
			String strItem = nickNaMe.getString(nickNaMe.getColumnIndex(Nickname.DATA1));
			nickname.put("data1", strItem);
			
			// DATA2 is read as an int, while DATA1 and DATA3 stay strings.
			int numRelation = nickNaMe.getInt(nickNaMe.getColumnIndex(Nickname.DATA2));
			nickname.put("data2", numRelation);
			
			strItem = nickNaMe.getString(nickNaMe.getColumnIndex(Nickname.DATA3));
			
			nickname.put("data3", strItem);
			// Stored as a single object, so a later nickname row replaces an earlier one instead
			// of adding to it.
			contact.put("nickname", nickname);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		
		Logger.debug("G2Phonebook","Out ParseNickname()");
		return err;
	}
	
	
	/**************************************************************************************************
	 Function: ParseNumber(), get number
	 variable output: JSONArray vecPhones, store value.
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseNumber(Cursor mobileNB) {
		int err = 0;
		try {
			// Each phone row becomes {data2: type as int, data1: number, data3: label}. Null
			// string columns leave their key out.
			int numRelation = mobileNB.getInt(mobileNB.getColumnIndex(Phone.DATA2));
			String strItem = mobileNB.getString(mobileNB.getColumnIndex(Phone.DATA1));
			JSONObject phone = new JSONObject();
			phone.put("data2", numRelation);
			phone.put("data1", strItem);
				strItem = mobileNB.getString(mobileNB.getColumnIndex(Phone.DATA3));
				phone.put("data3", strItem);
			// Phone entries keep the order in which the Data query returned them.
			vecPhones.put(phone);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseNumber()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseEmail(), get email
	 variable output: JSONArray vecEmails, store value.
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseEmail(Cursor email) {
		int err = 0;
		try {
			// Same shape as a phone entry: type as int under data2, address under data1, label
			// under data3.
			int numRelation = email.getInt(email.getColumnIndex(Email.DATA2));
			String strItem = email.getString(email.getColumnIndex(Email.DATA1));
			String strName = email.getString(email.getColumnIndex(Email.DATA3));
			JSONObject myMail = new JSONObject();
			myMail.put("data2", numRelation);
			myMail.put("data1", strItem);
			myMail.put("data3", strName);
			vecEmails.put(myMail);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseEmail()");
		return err;
	}
	
	
	/**************************************************************************************************
	 Function: ParseIm(), store Im info
	 variable output: JSONArray vecIms, store Im info.
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseIm(Cursor im) {
		int err = 0;
		
		try {
			// DATA5 and DATA2 are read as ints; DATA1, DATA3 and DATA6 are read as strings.
			int data5 = im.getInt(im.getColumnIndex(Im.DATA5));
			
			String data1 = im.getString(im.getColumnIndex(Im.DATA1));
			
			int data2 = im.getInt(im.getColumnIndex(Im.DATA2));
			
			String data3 = im.getString(im.getColumnIndex(Im.DATA3));
			
			String data6 = im.getString(im.getColumnIndex(Im.DATA6));
			
			JSONObject myMail = new JSONObject();
			myMail.put("data5", data5);
			myMail.put("data1", data1);
			myMail.put("data2", data2);
			myMail.put("data3", data3);
			myMail.put("data6", data6);
			vecIms.put(myMail);
			
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseIM()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseWebsite(), get Website
	 variable output: JSONArray vecWeb, store Website.
	 Parameter: Cursor cursor, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseWebsite(Cursor web) {
		int err = 0;
		try {
			// Type as int under data2, with data1 and data3 as strings, appended to vecWeb.
			int numRelation = web.getInt(web.getColumnIndex(Website.DATA2));
			
			String strItem = web.getString(web.getColumnIndex(Website.DATA1));
			String strName = web.getString(web.getColumnIndex(Website.DATA3));
			JSONObject myWeb = new JSONObject();
			myWeb.put("data2", numRelation);
			myWeb.put("data1", strItem);
			myWeb.put("data3", strName);
			
			vecWeb.put(myWeb);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseWebsite()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseOrganization(), get and store Organization
	 Parameter: Cursor cursorItem, data row cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseOrganization(Cursor cursorItem) {
		int err = 0;
		
		try {
			// DATA2 is the only column read as an int. Every other field is copied as a string.
			String strItem = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA1));
			int data2 = cursorItem.getInt(cursorItem.getColumnIndex(Organization.DATA2));
			String data3 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA3));
			String data4 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA4));
			String data5 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA5));
			String data6 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA6));
			String data7 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA7));
			String data8 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA8));
			String data9 = cursorItem.getString(cursorItem.getColumnIndex(Organization.DATA9));
			// This column is looked up by its literal name. If the cursor lacks it, getColumnIndex
			// returns -1, the read throws, and the whole organization entry is dropped with err 1.
			String phonetic_name_style = cursorItem.getString(cursorItem.getColumnIndex("phonetic_name_style"));
			JSONObject myOrganization = new JSONObject();
			myOrganization.put("data1", strItem);
			myOrganization.put("data2", data2);
			myOrganization.put("data3", data3);
			myOrganization.put("data4", data4);
			myOrganization.put("data5", data5);
			myOrganization.put("data6", data6);
			myOrganization.put("data7", data7);
			myOrganization.put("data8", data8);
			myOrganization.put("data9", data9);
			myOrganization.put("phonetic_name_style", phonetic_name_style);
			vecOrg.put(myOrganization);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseOrganization()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: ParseAddress(), get and store address
	 Parameter: Cursor cursorItem, data row cursor
	 Return:  err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseAddress(Cursor cursorItem) {
		int err = 0;
		
		try {
			// DATA2 through DATA10 are copied. DATA1 is not read, so entries hold the type plus
			// the individual address parts only.
			int numRelation = cursorItem.getInt(cursorItem.getColumnIndex(StructuredPostal.DATA2));
			
			String data3 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA3));
			
			String data4 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA4));
			
			String data5 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA5));
			
			String data6 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA6));
			
			String data7 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA7));
			
			String data8 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA8));
			
			String data9 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA9));
			
			String data10 = cursorItem.getString(cursorItem.getColumnIndex(StructuredPostal.DATA10));
			
			JSONObject myAddr = new JSONObject();
			myAddr.put("data2", numRelation);
			myAddr.put("data3", data3);
			myAddr.put("data4", data4);
			myAddr.put("data5", data5);
			myAddr.put("data6", data6);
			myAddr.put("data7", data7);
			myAddr.put("data8", data8);
			myAddr.put("data9", data9);
			myAddr.put("data10", data10);
			
			vecAddr.put(myAddr);
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseAddress()");
		return err;
	}
	
	
	/**************************************************************************************************
	 Function: ParseEvent(), get and store event info
	 Parametre: Cursor cursorItem, data row cursor.
	 Return:  err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	private int ParseEvent(Cursor cursorItem) {
		int err = 0;
		try {
			// Type as int under data2, with DATA1 and DATA3 as strings under data1 and data3.
			int data2 = cursorItem.getInt(cursorItem.getColumnIndex(Event.DATA2));
			String data1 = cursorItem.getString(cursorItem.getColumnIndex(Event.DATA1));
			String data3 = cursorItem.getString(cursorItem.getColumnIndex(Event.DATA3));
			JSONObject myEvent = new JSONObject();
			myEvent.put("data2", data2);
			myEvent.put("data1", data1);
			myEvent.put("data3", data3);
			vecEvents.put(myEvent);
		} catch (Exception e) {
			Logger.error("G2Phonebook","ParseEvent(), Exception");
			e.printStackTrace();
			err = 1;
		}
		Logger.debug("G2Phonebook","Out ParseEvent()");
		return err;
	}


	/**************************************************************************************************
	 Function: ParsePhoto(), get and store photo info
	 Parameter: Cursor cursorItem	 photo cursor.
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark: The photo bytes are stored Base64-encoded under data15.
	 *************************************************************************************************/
	private int ParsePhoto(Cursor cursorItem) {
		int err = 0;
		
		try {
			// A missing or zero-length blob adds nothing and returns 0.
			byte vphoto[] = cursorItem.getBlob(cursorItem.getColumnIndex(Photo.PHOTO));
			if (vphoto != null && vphoto.length>0) {
				// Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
				String sPhoto = android.util.Base64.encodeToString(vphoto, 0);
				// A single key on the contact, so a second photo row overwrites the first.
				contact.put("data15", sPhoto);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("G2Phonebook","ParsePhoto(), Exception");
			err = 1;
		}
		return err;
	}

	/**
	 * Converts a SIP address row into {data2: type as int, data3, data1} and appends it to vecSip.
	 * A failed read returns 1 and adds no entry.
	 */
	private int ParseSipAddress(Cursor cursorItem) {
		int err = 0;
		
		try {
			int data2 = cursorItem.getInt(cursorItem.getColumnIndex(SipAddress.DATA2));
			String data3 = cursorItem.getString(cursorItem.getColumnIndex(SipAddress.DATA3));
			String data1 = cursorItem.getString(cursorItem.getColumnIndex(SipAddress.DATA1));
			
			JSONObject sipAddress = new JSONObject();
			sipAddress.put("data2", data2);
			sipAddress.put("data3", data3);
			sipAddress.put("data1", data1);
			
			vecSip.put(sipAddress);
		} catch (Exception e) {
			err = 1;
			e.printStackTrace();
			Logger.error("G2Phonebook","ParsePhoto(), Exception");
		}
		return err;
	}
	
	/**
	 * Copies the note text to the contact's top-level data1 key, skipping null or empty notes. A
	 * later note row overwrites an earlier one.
	 */
	private int ParseNote(Cursor cursorItem) {
		int err = 0;
		
		try {
			// Get its notes information
			String data1 = cursorItem.getString(cursorItem.getColumnIndex(Note.NOTE));
			if (data1!=null && data1.length()>0) {
				contact.put("data1", data1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			err = 1;
		}
		
		Logger.debug("G2Phonebook","Out ParseNote()");
		return err;
	}
	
	private int ParseGroups(Cursor cursorItem) {
		int err = 0;
		
		try {
			// Only the group title is exported. The membership's row id is used solely to look the
			// title up.
			String strId = cursorItem.getString(cursorItem.getColumnIndex(GroupMembership.GROUP_ROW_ID));
			if (strId!=null && strId.length()>0) {
				String strTitle = context.getGroupTitle(strId);
				// An empty title is logged and skipped. A null title throws here, which is caught
				// and returns 1.
				if (strTitle.length()>0) {
					JSONObject group = new JSONObject();
					group.put("title", strTitle);
					vecGroup.put(group);
				} else {
					Logger.error("G2Phonebook","ParseGroups,cannot get title");
				}
			}
			
		} catch (Exception e) {
			err = 1;
			e.printStackTrace();
		}
		
		Logger.debug("G2Phonebook","Out ParseGroups()");
		return err;
	}
	
	/**************************************************************************************************
	 Function: openRawContacts(), open the cursor over all raw contacts
	 Return: err, error number, 0 means successful, others mean fail.
	 Remark:
	 *************************************************************************************************/
	public int openRawContacts() {
		int err = 0;
		Uri mUriRawContact = RawContacts.CONTENT_URI;
		
		try {
			String projection[] = { RawContacts._ID, RawContacts.STARRED };
			// Only _ID and STARRED are projected, the two columns readOneContact reads. The
			// writer's queryCondition limits which raw contacts are included.
			rawCursor = this.context.resolver.query(mUriRawContact, projection,
					context.queryCondition, null, null);
			// The result of moveToFirst is ignored, so an empty cursor is not detected here. It
			// only shows up on the first readOneContact call. A null query result makes this line
			// throw, and that is reported as 1.
			rawCursor.moveToFirst();
		} catch (Exception e) {
			err = 1;
			Logger.error("G2Phonebook","readContact(),Exception");
			// On failure the cursor is closed and cleared, leaving rawCursor null.
			if (null != rawCursor) {
				if (!rawCursor.isClosed()) {
					rawCursor.close();
					rawCursor = null;
				}
			}
			e.printStackTrace();
		}
		return err;
	}
	/**
	 * Closes and clears the raw-contact cursor. A second call finds rawCursor null and does
	 * nothing. The return value is 0 in every case.
	 */
	public int closeCursor() {
		if (null != rawCursor) {
			if (!rawCursor.isClosed()) {
				rawCursor.close();
				rawCursor = null;
			}
		}
		return 0;
	}
}
