/*
 * Reads phonebook, calendar or SMS data from a device over an FBUS link, with sessionType choosing
 * the task in onBeforeRead. Each task opens the port, installs the FBUS frame filter, runs the
 * fixed initialisation exchange, then sends request frames whose variable fields are patched into
 * byte templates, and passes the data replies to ParseThread.addByteItem. All exchanges are
 * blocking send/receive pairs with 20-second timeouts. A failure sets the shared resultCode (102
 * after a send, 101 after a receive, 1 for a BluetoothIoException) and calls checkResult. Each
 * task checks lastStatus between requests and throws ObexCancelException to abort, which
 * onBeforeRead turns into result 4.
 */
package com.quanonix;

import com.quanonix.log.Logger;
import com.quanonix.bluetooth.BluetoothIoException;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.fbus.FbusConfig;
import com.quanonix.fbus.ModuleEntry;

import java.util.ArrayList;

public class FBusReadThread  extends ReadThread
{
    public final String TAG="FBusReadThread";
    public static FbusConfig sconfig = new FbusConfig();
    public FBusReadThread(SyncSession session)
    {
        super(session);
    }
	
    /**
     * Requests one stored message. nStorage goes into byte 11 and nindex is split big-endian into
     * bytes 12 and 13, so index 300 (0x012C) becomes 0x01, 0x2C, and only its low 16 bits are
     * sent. Returns 0 after queuing the reply, the nonzero send/receive code on transport failure,
     * or 1 after a BluetoothIoException.
     */
    private int GetSMSEntry(int nStorage,int nFolder,int nindex) throws ObexCancelException {
		int nrc=0;		
		DataBuffer Data = new DataBuffer();
		byte[] FbusFrameGetSMSEntry = new byte[] { 0x19,0x00,0x10,0x14,0x00,0x0a,0x00,0x06,0x01,0x02,0x00,0x02,0x00,0x00,(byte)0x01,0x00 };
		FbusFrameGetSMSEntry[11] = (byte)nStorage;
		FbusFrameGetSMSEntry[12] = (byte)((nindex & 0xff00)>>8);
		FbusFrameGetSMSEntry[13] = (byte)(nindex & 0x00ff);
	
		try
		{
			nrc = connection.send(FbusFrameGetSMSEntry,20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

			nrc = connection.receive(Data, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }
	        
	        // a status of 0 means the user cancelled
	        if (lastStatus == 0) {		      
	        	resultCode = 4;
	        	throw new ObexCancelException();
	        }
	        // Reached only when not cancelled, so a reply received after the user cancels is
	        // dropped. The cancel exception propagates up through doSmsTask to onBeforeRead.
	        ParseThread.addByteItem(Data.data);	        
		}
		catch (BluetoothIoException e)
		{
			e.printStackTrace();
			resultCode = 1;
			checkResult(1,1);
			return 1;
		}
		return nrc;
	}
	
	/**
	 * Fetches the message indexes for one folder type, which is written into byte 11 of the
	 * request. listtIndex is cleared only after the reply passes the 14-byte check, so on a
	 * transport failure or short reply it keeps its old contents. doSmsTask clears it beforehand
	 * for that reason.
	 */
	private int GetSMSIndexList(int nFolderType,ArrayList<Integer> listtIndex)
	{
		int nrc = 0;
		int i = 0;
		DataBuffer byteData = new DataBuffer();
		byte[] FbusFrameGetSMSID = new byte[] { 0x19,0x00,0x10,0x14,0x00,0x0a,0x00,0x06,0x01,0x0c,0x00,0x02,0x0f,0x00,0x00,0x00};
		FbusFrameGetSMSID[11] = (byte) nFolderType;

		try
		{
			nrc = connection.send(FbusFrameGetSMSID,20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

			nrc = connection.receive(byteData, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }
		}
		catch(BluetoothIoException e)
		{
			e.printStackTrace();
			resultCode = 1;
			checkResult(1,1);
			return 1;

		}

		// Bytes 12 and 13 hold the count, so a reply shorter than 14 bytes cannot be read and
		// counts as failure 1.
		if (byteData.data.length < 14)
		{
		    resultCode = 1;
		    checkResult(1,1);
		    nrc = 1;
		    return nrc;
		}
		
		listtIndex.clear();

		// big-endian count at offset 12, followed by two-byte indexes
		int count = (((byteData.data[12] << 8) & 0xff00) |(byteData.data[13] & 0x00ff)) ;
		// A reply too short for its announced count returns 0 with an empty list, so the folder is
		// skipped rather than failing the read. For example, a count of 3 needs at least 20 bytes.
		if (byteData.data.length < (14 + 2 * count))
		{
		    return nrc;
		}

		for (i = 0; i < count; i++)
		{
		    // Masking with 0xff00 and 0x00ff undoes Java's sign extension of bytes. The byte 0x85
		    // is -123, -123 << 8 is -31488, and & 0xff00 leaves 0x8500, so indexes range from 0 to
		    // 65535.
		    int unsigned_int_a2 = ((((byteData.data[14 + 2 * i] << 8) & 0xff00) |(byteData.data[15 + 2 * i] & 0x00ff)));
		    listtIndex.add( unsigned_int_a2);
		}
		return nrc;
    }
    
    /**
     * Collects all calendar entry IDs by paging. Each request carries the last ID received,
     * starting at 0, and each reply holds up to 255 IDs: the count is in byte 10 and the four-byte
     * big-endian IDs start at byte 16. Paging stops with 0 and the IDs gathered so far when a page
     * reports no IDs or is too short for its count. Transport errors and replies under 11 bytes
     * stop it with the send/receive code or 1.
     */
    private int GetCalEntryID(ArrayList<Long> listCalID) throws ObexCancelException
        {
            Logger.info(TAG, "enter GetCalEntryID");
            int nrc = 0;            
            Long entryID = 0L;
            DataBuffer byteData = new DataBuffer();
            
            listCalID.clear();

            while(true)
            {
                if (lastStatus == 0)
                {
                    resultCode = 4;
                    throw new ObexCancelException();
                }
               byte[] FbusFrameGetCalID ={ 0x19,0x00,0x10,0x13,0x00,0x0b,0x00,0x02,0x01,-98, -1, -1, 0, 0, 0, 0, 0 }; 
                // Calendar session type 6 sets the last request byte to 1; type 1 leaves it at 0.
                if (sessionType == 6)
                    FbusFrameGetCalID[FbusFrameGetCalID.length - 1] = 1;
                // each request continues after the last ID received
                FbusFrameGetCalID[12] = (byte)(((entryID / 16777216)));
                // With byte 12 set just above, bytes 12 to 15 hold entryID big-endian: 16909060
                // (0x01020304) yields 1, 2, 3, 4.
                FbusFrameGetCalID[13] = (byte)((entryID / 65536) % 256);
                FbusFrameGetCalID[14] = (byte)((entryID / 256) % 256);
                FbusFrameGetCalID[15] = (byte)((long)entryID % 256);
                try
                {
                    nrc = connection.send(FbusFrameGetCalID,20000);
                    if (nrc != 0)
                    {
                        resultCode = 102;                        
                        checkResult(nrc,1);
                        break;
                    }

                    nrc = connection.receive(byteData, 20000);
                    if (nrc != 0)
                    {
                        resultCode = 101;                        
                        checkResult(nrc,1);
                        break;
                    }
                }
                catch (BluetoothIoException e)
                {
                    e.printStackTrace();
                    resultCode = 1;                    
                    nrc = 1;
                    checkResult(1,1);
                    break;
                }
                            
                if (byteData.data.length < 11)
                {
                    resultCode = 1;
                    nrc = 1;
                    checkResult(1,1);
                    break;
                }
                // Adding 256 and taking % 256 maps a signed byte to 0..255, so 0xFF (-1 as a byte)
                // reads as 255.
                int count3 = (byteData.data[10] + 256) % 256;
                // A page with no IDs is the normal end of the list and leaves nrc at 0.
                if (count3 <= 0)
                {
                    break;
                }
                // Each ID takes four bytes from offset 16, so a count of 2 needs at least 24
                // bytes. A shorter reply ends paging without an error code.
                if (byteData.data.length < (16 + 4 * count3))
                {
                    break;
                }
                int curIndex = 16;
                int count2 = 0;
                while (count2 < count3)
                {
                    count2++;
                    // Builds each ID from four unsigned bytes. The value left after the last ID of
                    // a page becomes the start position of the next request.
                    entryID = (Long.valueOf((byteData.data[curIndex++] + 256)) % 256) * 0x1000000 +
                                                 (Long.valueOf((byteData.data[curIndex++] + 256)) % 256) * 0x10000          +
                                                 (Long.valueOf((byteData.data[curIndex++] + 256)) % 256) * 0x100             +
                                                  Long.valueOf((byteData.data[curIndex++] + 256)) % 256;
                    listCalID.add(entryID);
                }
            }

            Logger.info(TAG, "exit GetCalEntryID");
            return nrc;
        }
	
    /**
     * Reads phonebook entries one frame at a time. The first request uses GetPhoneBook, and the
     * 16-bit value in reply bytes 18 and 19 is kept as iTotalCont. Every later request sends the
     * latest such value back in bytes 20 and 21 of GetPhoneBook2. The read stops when that value
     * returns to iTotalCont, when it is 0, or on an error; every other reply, including the first,
     * is queued for parsing. A failed FBUS initialisation returns before endFbusSession is sent.
     */
    private void doPhonebookTask() throws UiException, CommandException{

        Logger.info(TAG, "Enter function doTaskPB");
        int nrc = 0;
        int iTotalCont = 0;
        int count = -1;
        
        Logger.info(TAG, "OpenPort");
        connectFirstUuid();

        Logger.info(TAG, "SetIsCompleted");
        shouldShowProgress();

        Logger.info(TAG, "Begin to read phonebook by protocol FBUS");
        nrc = initFbusConnection();
        if (nrc != 0)
        {
            Logger.error(TAG, "fail in initializing fbus connection for pb");
            return;
        }
        DataBuffer Data = new DataBuffer();
        
        byte[]  GetPhoneBook = new byte[]{0x19,0x00,0x10,0x03,0x00,0x12,0x00,0x02,0x01,0x07,0x02,0x02,0x00,0x01,
                                        (byte)0xff, 0x05, 0x00, 0x00, 0x00, 0x00,
                                        (byte)0xff, (byte)0xff, 0x00, 0x00}; 

        byte[]  GetPhoneBook2 = new byte[]{0x19,0x00,0x10,0x03,0x00,0x12,0x00,0x02,0x01,0x07,0x04,0x02,0x00,0x01,
                                            (byte)0xff, 0x05, 0x00, 0x00, 0x00, 0x00,
                                            (byte)0xff,(byte)0xff, 0x00, 0x00};

        int unsigned_int_a2;
        boolean bFirstFrame = true;
        while (true)
        {   
            if (lastStatus == 0) {
                resultCode = 4;
                throw new ObexCancelException();
            }
            byte[] strwrite = null;
            if (bFirstFrame)
            {
                strwrite = GetPhoneBook;
            }
            else
            {
                strwrite = GetPhoneBook2;
                // count is at most 65535, so count / 256 and count % 256 give its high and low
                // byte; 1000 gives 3 and 232.
                GetPhoneBook2[20] = (byte)(count / 256);
                GetPhoneBook2[21] = (byte)(count % 256);
            }

            try
            {
                nrc = connection.send(strwrite,20000);
	            if (nrc != 0)
	            {
	                resultCode = 102;
	                checkResult(nrc,1);
	                break;
	            }

                nrc = connection.receive(Data, 20000);
	            if (nrc != 0)
	            {
	                resultCode = 101;
	                checkResult(nrc,1);
	                break;
	            }
            }
            catch (BluetoothIoException e)
            {
                e.printStackTrace();
                resultCode = 1;
                checkResult(1,1);
                break;
            }

            // Bytes 18 and 19 are read below, so a shorter reply stops the read with result 101.
            if (Data.data.length < 20)
            {
                resultCode = 101;
                checkResult(1,1);
                break;
            }

            if (bFirstFrame)
            {
                unsigned_int_a2 = ((((Data.data[18] << 8) & 0xff00) |(Data.data[19] & 0x00ff)));
                iTotalCont = unsigned_int_a2;
                bFirstFrame = false;
                count = unsigned_int_a2;
            }
            else
            {
                unsigned_int_a2 = ((((Data.data[18] << 8) & 0xff00) |(Data.data[19] & 0x00ff)));
                count = unsigned_int_a2;
                // reading is done once the first location comes back again
                if (unsigned_int_a2 == iTotalCont)
                {
                    resultCode = 0;
                    break;
                }
            }

            // A value of 0 means there is nothing more to read and ends the loop with result 0.
            if (count > 0)
            {
                ParseThread.addByteItem(Data.data);
            }
            else if (count == 0)
            {                
                resultCode = 0;
                break;
            }
            else
            {               
                resultCode = 1;
                checkResult(1,1);
                break;
            }
        }
        
        // Sent after every loop exit except a cancel, because the thrown exception skips it.
        endFbusSession();
        Logger.info(TAG, "Exit function doTaskPB");
    }
    
    /**
     * Collects every entry ID first, then requests each entry by ID, written big-endian into bytes
     * 16 to 19, and queues every reply for parsing. A failure in initialisation or ID collection
     * returns without endFbusSession. A transport failure on one entry stops the loop but still
     * ends the session.
     */
    private void doCalendarTask() throws UiException, CommandException
    {
        Logger.info(TAG, "Enter function doTaskCal");
        int nrc;
        int i;
        
        Logger.info(TAG, "OpenPort");
        connectFirstUuid();

        Logger.info(TAG, "SetIsCompleted");
        shouldShowProgress();

        Logger.info(TAG, "Begin to read calendar by protocol FBUS");
        DataBuffer Data = new DataBuffer();
        
        nrc = initFbusConnection();
        if (nrc != 0)
        {
            Logger.info(TAG, "fail in initializing fbus connection for pb");
            return;
        }

        ArrayList<Long> listCalID = new ArrayList<Long>();
        nrc = GetCalEntryID(listCalID);
        if (nrc != 0)
        {
            Logger.error(TAG, "fail in getting calender entry ID");
            return;
        }

        int iTotalNum = listCalID.size();
        
        for (i = 0; i < listCalID.size(); i++)
        {
            if (lastStatus == 0) {
                resultCode = 4;
                throw new ObexCancelException();
            }
            Long entryID = listCalID.get(i);
            byte[] FbusFrameGetCal = {0x19, 0x00, 0x10, 0x13, 0x00, 0x0E, 0x00, 0x02, 0x01, 
                                    -75,
                                    0x00, 0x01, 0x01, 0x01, 0x00, 0x08, 0x00, 0x00, 0x00,0x00};
            FbusFrameGetCal[16] = (byte)(entryID / 16777216);
            FbusFrameGetCal[17] = (byte)((entryID / 65536) % 256);
            FbusFrameGetCal[18] = (byte)((entryID / 256) % 256);
            FbusFrameGetCal[19] = (byte)((long)entryID % 256);
            try
            {
                nrc = connection.send(FbusFrameGetCal,20000);
	            if (nrc != 0)
	            {
	                resultCode = 102;
	                checkResult(nrc,1);
	                break;
	            }

	            nrc = connection.receive(Data, 20000);
	            if (nrc != 0)
	            {
	                resultCode = 101;
	                checkResult(nrc,1);
	                break;
	            }
	        }
            catch(BluetoothIoException e)
            {
                e.printStackTrace();
                resultCode = 1;
                checkResult(1,1);
                break;
            }

            ParseThread.addByteItem( Data.data);     
            // Progress climbs to 70 in proportion to the entries read. With 31 entries the first
            // gives 62/31 + 8 = 10 and the last gives 31*62/31 + 8 = 70. iTotalNum is never 0
            // here, because the loop body runs only for a non-empty list.
            reportProgress((i + 1) * 62 / iTotalNum + 8);
        }       
        
        endFbusSession();
        Logger.info(TAG, "Exit function doTaskCal");
    }    
    
    /**
     * Reads SMS messages module by module from the FbusConfig loaded for this context, policy and
     * sessionType. For each module it fetches the index list for the module's folder type and
     * requests every listed message in order. The first nonzero result from either helper stops
     * both loops, and the FBUS session is still ended afterwards. A config load failure sets
     * result 1 before the port is opened.
     */
    private void doSmsTask() throws UiException, CommandException
    {
        Logger.info(TAG, "Enter function doTaskSMS");
        int nrc;
        ArrayList<Integer> listIndex = new ArrayList<Integer>();

        Logger.info(TAG, "Load communication config for sms moudle ");

        FbusConfig config2 = new FbusConfig();
        boolean bUseOne = config2.load(context,policy,policy,sessionType);
        if (bUseOne == false)
        {
            Logger.error(TAG, "Fail in loading communication config for sms module");
            resultCode = 1;
            return;
        }

        Logger.info(TAG, "OpenPort");
        
        connectFirstUuid();
        Logger.info(TAG, "SetIsCompleted");

        shouldShowProgress();

        // Checked before initialisation so that no FBUS frames are sent for a read that is already
        // cancelled.
        if (lastStatus == 0) {
            resultCode = 4;
            throw new ObexCancelException();
        }

        Logger.info(TAG, "Begin to read sms by protocol FBUS");
        nrc = initFbusConnection();
        // initFbusConnection has already set resultCode on failure, so this path only returns, and
        // endFbusSession is not sent.
        if (nrc != 0)
        {
            
            return;
        }

        int iModuleIndex = 0;
        
        for (; iModuleIndex < config2.settings.modules.size(); iModuleIndex++)
        {
            if (lastStatus == 0) {
                resultCode = 4;
                throw new ObexCancelException();
            }

            ModuleEntry pEntry = config2.settings.modules.get(iModuleIndex);
            listIndex.clear();

            nrc = GetSMSIndexList( Integer.valueOf(pEntry.folderType).intValue(), listIndex);
            if (nrc != 0)
            {
                break;
            }

            int iSmsIndex = 0;
            while (iSmsIndex < listIndex.size())
            {
                if (lastStatus == 0) {
                    resultCode = 4;
                    throw new ObexCancelException();
                }

                int nID = listIndex.get(iSmsIndex).intValue();
                nrc = GetSMSEntry( Integer.valueOf(pEntry.folderType).intValue(), Integer.valueOf(pEntry.folder).intValue(), nID);
                if (nrc != 0)
                {
                    break;
                }

                iSmsIndex++;
            }

            // Carries an entry failure out of the module loop, since the inner break leaves only
            // the message loop.
            if (nrc != 0)
            {
                break;
            }

        }
        endFbusSession();
        Logger.info(TAG, "Exit function doTaskSMS");
    }
    
    /**
     * Runs four fixed request/reply exchanges in order, and each send and receive must return 0
     * before the next step. The first failure sets resultCode and returns its code; a
     * BluetoothIoException returns 1. Only the third reply is kept, and only for calendar sessions
     * (types 1 and 6), where it is queued for parsing; the other replies land in the same buffer
     * and are ignored.
     */
    private int initFbusConnection()
    {
        DataBuffer Data = new DataBuffer();
        
        byte[]  FbusFrameDC = new byte[]{0x19,0x00,0x10,(byte)0xD0,0x00,0x01,0x04};
        byte[]  FbusFrameMaxCome = new byte[]{0x19,0x00,0x10,(byte)0x19,0x00,0x06,0x00,0x02,0x01,
                                               (byte)0xf0,0x12,0x00};
        byte[]  FbusFrameGetI = new byte[]{0x19,0x00,0x10,(byte)0x19,0x00,0x06,0x00,0x02,0x01,0x1f,0x01,0x00};
        byte[]  FbusFrameGetI2 = new byte[]{0x19,0x00,0x10,(byte)0x03,0x00,0x06,0x00,0x02,0x01,(byte)0xf0,0x12,0x00}; 
        int nrc = 0;

        try
        {
	        nrc = connection.send(FbusFrameDC, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.receive(Data, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.send(FbusFrameMaxCome, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.receive(Data, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.send(FbusFrameGetI, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.receive(Data, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        if (sessionType == 1 || sessionType == 6)
	        {
	            ParseThread.addByteItem(Data.data);
	        }

	        nrc = connection.send(FbusFrameGetI2, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 102;
	            checkResult(nrc,1);
	            return nrc;
	        }

	        nrc = connection.receive(Data, 20000);
	        if (nrc != 0)
	        {
	            resultCode = 101;
	            checkResult(nrc,1);
	            return nrc;
	        }
        }
        catch(BluetoothIoException e)
        {
            e.printStackTrace();
            resultCode = 1;
            checkResult(1,1);
            return 1;
        }
        return nrc;
    }
    
    /**
     * Sends the session-ending frame and waits for one reply, ignoring both result codes. An I/O
     * exception is only printed, the method always returns 0, and it does not touch resultCode.
     */
    private int endFbusSession()
    {
        DataBuffer Data = new DataBuffer();
        
        byte[]  FbusFrameEndPhoneSession = new byte[]{0x19,0x00,0x10,0x03,0x00,0x0A,0x00,0x02,0x01,(byte)0x17,
                                    0x00,0x05,0x00,0x00,0x00,0x00};
        try
        {
	        connection.send(FbusFrameEndPhoneSession, 20000);
	
	        connection.receive(Data, 20000);

        }
        catch(BluetoothIoException e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Installs an FBusFrameFilter bound to this thread as the connection's response checker. Each
     * task calls this right after connectFirstUuid and before its first send.
     */
    protected void shouldShowProgress() {
    	 connection.setResponseChecker(new FBusFrameFilter(this));
    }
    
    @Override
	protected void onBeforeRead() {

		// Dispatch: 0 reads the phonebook, 1 and 6 the calendar, 2 SMS; any other type fails with
		// 1. A cancel keeps 4, UiException maps to 103 and any other exception to 1. closeAndNotify runs in every
		// case.
		resultCode = 0;
		try {
			if (sessionType == 0) {
				doPhonebookTask();
			} else if (1 == sessionType) {
				doCalendarTask();
			} else if (2 == sessionType) {
				doSmsTask();
			} else if (6 == sessionType) {
				doCalendarTask();
			} else {
				// Unknown types fail before the port is opened.
				resultCode = 1;
				Logger.info(TAG, "wrong content type: " + sessionType);
			}

		} catch (ObexCancelException e) {
			resultCode = 4;
		} catch (UiException e) {
			uiError = true;
			logError(1);
			resultCode = 103;
		} catch (Exception e) {
			e.printStackTrace();
			logError(1);
			resultCode = 1;
		}

		closeAndNotify(false);
	}

}
