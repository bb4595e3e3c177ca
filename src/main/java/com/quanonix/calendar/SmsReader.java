package com.quanonix.calendar;

import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

import com.quanonix.log.Logger;

/**
 * Walks the Inbox, Sent and Draft folders in that order, one message per readNext() call, writing
 * into the shared JSON record.
 */
class SmsReader 
{
	static final String LOGTAG                    = "G2Sms";
	Uri currentUri;
	
	private Cursor      cursor;
	private boolean     restart;
	private HashMap     folderDone;
	private String[]      projection;
	private Vector<String>  addresses;
	private JSONObject      record;
	final  SmsStorage       owner;
	
	SmsReader(SmsStorage owner) 
	{
		this.owner = owner;
		this.record = null;
		this.cursor = null;
		this.restart = true;
		folderDone = new HashMap();
		currentUri = null;    
		projection = new String [] { 
			"type", "_id", "address", "date",
			"body", "read", "locked" };
		
		addresses = new Vector<String>();
	}

	/**
	 * Resolves recipients in three lookups: message id to thread_id, thread to its space-separated
	 * recipient_ids, each id to a canonical address. Results are joined with ";", e.g. ids "3 7"
	 * give "addrA;addrB". Returns null when a query yields no cursor, and an empty or partial
	 * string when lookups find nothing or fail.
	 */
	private String lookupAddress(String id) {
		
		Logger.info("G2Sms", "acquireSmsAddress START...");
		
		String addressesStr = "";
		Cursor threadCursor   = null;
		
		addresses.clear();
		Uri smsThreadUri = Uri.parse("content://sms");
		String whereClause;
		String threadID = null;
		String personIDs = null;
				
		if (smsThreadUri == null)
			return null;
				
		whereClause = "_id" + "=" + id;
		threadCursor = owner.resolver.query(smsThreadUri, null, whereClause, null, null);
		if (threadCursor == null)
			return null;
				
		try {
			if (threadCursor.moveToFirst() != false) {

				threadID = threadCursor.getString(threadCursor
						.getColumnIndex("thread_id"));
			}
			
			threadCursor.close();
										
			
			if (threadID != null && threadID.length() > 0) {
				smsThreadUri = Uri.parse("content://mms-sms/conversations/" + threadID+"/recipients");
				if (smsThreadUri == null)				
					return null;
					
				threadCursor = owner.resolver.query(smsThreadUri, null, null, null, null);
				if (threadCursor == null)
					return null;
				
				if (threadCursor.moveToFirst() != false) {
					personIDs = threadCursor.getString(threadCursor.getColumnIndex("recipient_ids"));
				}
				threadCursor.close();
			}

			if (personIDs != null && personIDs.length() > 0) {				
					
				smsThreadUri = Uri.parse("content://mms-sms/canonical-addresses");
				if (smsThreadUri == null)				
					return null;
					
				String[] ids = personIDs.split(" ");
				for (String item : ids) {
					
					whereClause = "_id" + "=" + item;
					threadCursor = owner.resolver.query(smsThreadUri, null, whereClause, null, null);
					if (threadCursor == null)
						return null;
					
					if (threadCursor.moveToFirst() != false) {
						String addrItem = threadCursor.getString(threadCursor.getColumnIndex("address"));
						if (addrItem != null && addrItem.length() > 0)
							addresses.add(addrItem);							
					}
					threadCursor.close();
				}
				
				threadCursor.close();
			}							

			
		} catch (Exception e) {
			Logger.error("G2Sms", "acquireSmsAddress Exception...");						
			e.printStackTrace();
			
		} finally {
			if (threadCursor != null)
				threadCursor.close();
		}
					
	
		// No separator follows the last address, so a single address has no ";".
		int count = addresses.size();
		for (int i=1; i<=count; ++i) {
			addressesStr += addresses.get(i-1);
			if (i != count)
				addressesStr += ";";
		}
			
		Logger.info("G2Sms", "acquireSmsAddress END...");
		
		return addressesStr;
	}

	/**
	 * Must run before the first readNext(): nextFolder() unboxes these entries and fails on a
	 * missing key.
	 */
	public int reset() {
		int r = 0;

		try {
			folderDone.clear();
			folderDone.put(InboxFolder.CONTENT_URI, false);
			folderDone.put(SentFolder.CONTENT_URI, false);
			folderDone.put(DraftFolder.CONTENT_URI, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			r = 1;
		}

		return r;
	}

	/**
	 * Also reads the first message into the record at once; that result is not returned.
	 */
	public int load(JSONObject record) {
		if (record == null)
			return 1;

		this.record = record;
        this.readNext();
		return 0;
	}

	public int close() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		return 0;
	}

	/**
	 * Returns 0 both after filling the record and when every folder is exhausted, in which case
	 * the record keeps its previous values. Returns 1 on an exception.
	 */
	public int readNext() {
		boolean bEOF = false;
		
		try {
			// A folder is marked done as soon as it is queried, so an empty folder is skipped and
			// not visited again until reset().
			if (this.restart) {
				this.restart = false;
				bEOF = true;
				while (nextFolder())
				{
					cursor = owner.resolver.query(this.currentUri, 
								   this.projection, 
								   null, 
								   null, 
								   null);	    
					folderDone.put(this.currentUri, true);
					
					if (cursor.moveToFirst())
					{
						bEOF = false;
						break;
					}
					else {
						cursor.close();						
					}
				}
			} 
			  
			if (bEOF)
				return 0;	
			
			String cType = cursor.getString(cursor.getColumnIndex("type"));
			record.put("2", cType);			           

			String mId = cursor.getString(cursor.getColumnIndex("_id"));
						
			String addr = cursor.getString(cursor.getColumnIndex("address"));
			// Messages with no address take one from their conversation's recipients.
			if (addr == null || addr.length() <= 0) {
				addr = lookupAddress(mId);
			}

            record.put("3", addr);
			
			String tsStart = cursor.getString(cursor.getColumnIndex("date"));
			record.put("5",tsStart);
			
			String body = cursor.getString(cursor.getColumnIndex("body"));
			record.put("7",body);			

			String read = cursor.getString(cursor.getColumnIndex("read"));			
			record.put("1",read);

    		String lock = cursor.getString(cursor.getColumnIndex("locked"));
            record.put("8",lock);

		} catch (Exception e) {
			Logger.error(LOGTAG, "readStorage(), Exception");
			e.printStackTrace();
			return 1;
		} finally {
			// Advancing here prepares the next call; once the folder runs out, restart makes the
			// next call open the following folder.
			if (!cursor.moveToNext()) {
				this.restart = true;							
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Picks the first folder not yet marked done; returns false once all three are done.
	 */
	boolean nextFolder() {
		Boolean done = false;
		
		if (!(Boolean) folderDone.get(InboxFolder.CONTENT_URI)) 
		{
			currentUri = InboxFolder.CONTENT_URI;
			done = true;

		} else if (!(Boolean) folderDone.get(SentFolder.CONTENT_URI)) 
		{
			currentUri = SentFolder.CONTENT_URI;
			done = true;

		} else if (!(Boolean) folderDone.get(DraftFolder.CONTENT_URI)) 
		{
			currentUri = DraftFolder.CONTENT_URI;
			done = true;

		}
		return done;
	}

}
