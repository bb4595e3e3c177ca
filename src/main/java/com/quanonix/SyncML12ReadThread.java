/*
 * Reads items from a peer over the connection inherited from ReadThread, using one of two
 * protocols. The ConML path (shouldShowProgress, then runConmlCycle) connects over OBEX, checks
 * the capability object and opens the store. It fetches a change list of item ids into the
 * responseBuffer field and then requests the ids in blocks, with replies streamed through onData
 * into processSyncData or processConmlData, which split them into records and pass each item to
 * ParseThread. The SyncML path (runWithRetries, then performSync) drives a SyncML_NOK session
 * through connect, select-service and repeated get and put object exchanges, retrying some
 * services. onBeforeRead picks the path from channel, serviceName and the flags those paths set,
 * and a lastStatus of 0 is treated as cancellation throughout.
 */
package com.quanonix;

import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;
import com.quanonix.obex.DataListener;
import com.quanonix.obex.ObexClient;
import com.quanonix.obex.ObexPacketCodec;
import com.quanonix.syncml.SyncML_NOK;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as the DataListener for its own ConML item reads, so onData receives the data of the
 * ReadItems requests.
 */
public class SyncML12ReadThread extends ReadThread implements DataListener {

	/**
	 * Session of the SyncML path; createSession makes a new one on each performSync attempt, and
	 * it is read again afterwards for its remaining count.
	 */
	protected SyncML_NOK syncSession = null;
	private String logTag = "SyncML12ReadThread";
	/**
	 * True until initializeConML confirms ConML support; onBeforeRead on channel 1 uses it to
	 * choose a path, and performSync sets it back to true.
	 */
	private boolean initPending = true;

	public SyncML12ReadThread (SyncSession session)
	{
		super(session);
	}
	
    /**
     * Counts performSync attempts and is raised at the start of each one, so only the first
     * attempt shows connect progress and runWithRetries stops once it reaches 5.
     */
    private int retryCount = 0;
    /**
     * Starts at 65535 and is overwritten with the session's getRemaining after every performSync
     * attempt; phonebook retries pass it, less the retry count, to setRemaining.
     */
    private int remaining = 64 * 1024 - 1;
    /**
     * Set by checkConmlSupport; if it is still false after the ConML attempt on channel 0,
     * onBeforeRead falls back to SyncML, and uninitializeConML sends its close command only when
     * it is true.
     */
    private boolean supportsConml = false;
    
    private final String conmlMimeType = "application/vnd.nokia.conml+wbxml";
    private final String clientName = "PC Suite";
	
    /**
     * Holds the ListChange reply: a little-endian item count followed by four bytes per item id,
     * which readItems copies into its requests. Several methods declare a local of the same name,
     * so only this.responseBuffer reaches the field.
     */
    private DataBuffer responseBuffer = null;
    /**
     * Tail of a response body that did not hold a whole record; it is joined in front of the next
     * body that arrives without a header.
     */
    private byte[] pendingBytes = null;
	/**
	 * Item count from the ListChange reply; it sets how many ids readItems requests and is the
	 * divisor of the progress value.
	 */
	private long totalLength = 0;
	/**
	 * Items handled across all blocks, skipped records included; progress is 8 +
	 * itemsRead*62/totalLength, so 100 of 200 items gives 8 + 31 = 39.
	 */
	private long itemsRead = 0;
	/**
	 * Read from the four-byte header of a response; receivedCount counts the records seen since
	 * that header, and on the final block the two must match.
	 */
	private long expectedCount = 0;
	private long receivedCount = 0;
	
	/**
	 * Runs ConML setup in a fixed order: OBEX connect, capability check, change to the store path,
	 * then the OpenStore, ResetChangeInfo and GetStoreFormat GETs, the SetRemoteStoreFormat PUT
	 * and the ListChange GET. Each step stops at the first non-zero result and returns it.
	 */
	private int initializeConML(ObexClient obexClient) throws ObexCancelException {
		Logger.info(logTag, "enter function InitializeConML");

		ObexPacketCodec commandBuilder = obexClient.getCommandBuilder();
		
		// A lastStatus of 0 means the run was cancelled; the same check repeats between every step
		// and throws instead of continuing.
		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
		int result = obexClient.connect("", clientName);
		checkResult(result, 1);
		if(result != 0) {
			resultCode = result;
			Logger.warn(logTag, "fail in connecting ConML server");
			return result;
		}
		
	    // Without the capability entry the method returns 106 before any store command;
	    // initPending is cleared only once support is confirmed.
	    if (!checkConmlSupport(obexClient)) {
	    	result = 106;
	    	return result;
	    }
	    else {
	    	initPending = false;
	    }
	    
	    if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
	    
    	result = obexClient.setPath("C:\\Data", clientName);
		checkResult(result, 1);
		if(result != 0) {
			resultCode = result;
			Logger.warn(logTag, "fail in setting path C:\\Data");
			return result;
		}
		
		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
    	// This local shadows the field, so the replies to the setup commands land here and are not
    	// kept.
    	DataBuffer responseBuffer = new DataBuffer();
	    byte[] requestPayload = null;
	    // Session types 1, 6 and 2 are the only ones accepted; any other type ends setup with 1
	    // before a store command is sent.
	    if (sessionType == 1 || sessionType == 6) 
		{
	    	requestPayload = new byte[] {};
		}
		else if (sessionType == 2) 
		{
			requestPayload = new byte[] {};
		}
		else
		{
			Logger.info(logTag, "invalid content type: " + sessionType);
			return 1;
		}

		// The codec from getCommandBuilder is reset before each new command, which is written as
		// command byte 1 with its payload.
		commandBuilder.reset();
		commandBuilder.writeCommand((byte) 1, requestPayload);
		result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, null);
		checkResult(result, 1);
		if(result != 0) {
			Logger.error(logTag, "fail in getting SYNC: OpenStore");
			return result;
		}

		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
		requestPayload = new byte[] {};
		commandBuilder.reset();
	    commandBuilder.writeCommand((byte) 1, requestPayload);
		result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, null);
		checkResult(result, 1);
		if(result != 0){
			Logger.error(logTag, "fail in getting SYNC: ResetChangeInfo");
			return result;
		}
		
		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
		requestPayload = new byte[] {};
		commandBuilder.reset();
	    commandBuilder.writeCommand((byte) 1, requestPayload);
		result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, null);
		checkResult(result, 1);
		if(result != 0){
			Logger.error(logTag, "fail in getting SYNC: GetStoreFormat");
			return result;
		}
		
		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
		// This PUT reuses the payload array of the previous step.
		commandBuilder.reset();
	    commandBuilder.writeCommand((byte) 1, requestPayload);
		result = obexClient.put(false, "", conmlMimeType, clientName, responseBuffer, 4); 
		checkResult(result, 1);
		if(result != 0){
			Logger.error(logTag, "fail in putting SYNC: SetRemoteStoreFormat");
			return result;
		}
		
		if (lastStatus == 0)
		{
			throw new ObexCancelException();
		}
		
		// the change list is kept in the field buffer for readItems
		commandBuilder.reset();
	    commandBuilder.writeCommand((byte) 1, requestPayload);
		result = obexClient.get(false, "", conmlMimeType, clientName, this.responseBuffer, null);
		checkResult(result, 1);
		if(result != 0){
			Logger.error(logTag, "fail in putting SYNC: ListChange");
			return result;
		}
		
		// A reply too short to hold the four-byte count ends setup with 1.
		if(this.responseBuffer.data.length < 4){
			result = 1;
			return result;
		}
		
		totalLength = readUnsignedInt(this.responseBuffer.data, 0, false);
		// The reply must then hold four bytes per id; a count of 3, for example, needs at least 4
		// + 3*4 = 16 bytes.
		if(this.responseBuffer.data.length < (long)4 + totalLength*(long)4){
			result = 1;
			return result;
		}
		
		Logger.info(logTag, "exit function InitializeConML");

		return result;
	}
	
	/**
	 * Assembles the four bytes at offset into a long, with the most significant byte first when
	 * bigEndian is true and last otherwise; for example, 0x10 0x00 0x00 0x00 read little-endian
	 * gives 16. The caller must make sure four bytes exist from offset.
	 */
	private long readUnsignedInt(byte[] buf, int offset, boolean bigEndian) 
	{
		return bigEndian ? 
			(((long)buf[offset+0] << 24) & 0xFF000000) | (((long)buf[offset+1] << 16) & 0x00FF0000L) | (((long)buf[offset+2] << 8) & 0x0000FF00L) | ((long)buf[offset+3] & 0x000000FFL)
			: (((long)buf[offset+3] << 24) & 0xFF000000) | (((long)buf[offset+2] << 16) & 0x00FF0000L) | (((long)buf[offset+1] << 8) & 0x0000FF00L) | ((long)buf[offset+0] & 0x000000FFL);
	}

	/**
	 * Runs the ConML path: it connects to the service UUID with progress shown, installs the frame
	 * checker, then runs runConmlCycle. A UiException sets uiError and resultCode 103, any other
	 * exception sets resultCode 1, and the connection is closed afterwards either way.
	 */
	private void shouldShowProgress()
	{
		try {
            boolean match = serviceName.equalsIgnoreCase("conml");
            String uuidStr = null;
            if(match)
            {
		    	uuidStr = uuids[0];
		    }
            else 
            {
            	uuidStr = "";
            }
            UUID uuid = UUID.fromString(uuidStr);
			connectWithProgress(uuid, true);
			registerListener();
            runConmlCycle();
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
	
	/**
	 * Requests the change-list ids in blocks of 120. Each block is a ReadItems GET whose reply
	 * goes to onData, followed by a CommitChanges request that carries the same body. Returns the
	 * result of the last request, or 1 when the list is empty and no block is sent.
	 */
	private int readItems(ObexClient obexClient) throws ObexCancelException {
		Logger.info(logTag, "enter function ReadItemsConML");
		
		ObexPacketCodec commandBuilder = obexClient.getCommandBuilder();
		
		byte[] requestPayload = null;
	    
	    byte[] headerBytes = new byte[] {
	    	
		};
		
		int blockSize = 120;
		int totalCount = (int)totalLength;
		// Rounds up: 250 ids give 2 full blocks plus one for the remainder of 10, so 3 blocks.
		int totalBlocks = (totalCount/blockSize) + (((totalCount % blockSize) == 0) ? 0 : 1);
		
		int result = 1;
		// Read position in the change list; it starts past the four-byte count and moves 4 bytes
		// per id sent.
		int responseIndex = 4;
		DataBuffer responseBuffer = new DataBuffer();
		for(int i = 0; i < totalBlocks; i++)
		{
			int startIndex = 0;
			int itemSize = 0;
			// Every block but the last holds blockSize ids, and the last takes the rest, e.g. 250
			// - 2*120 = 10.
			int itemCount = (i < totalBlocks-1) ? blockSize : (totalCount-i*blockSize);
			int contentSize = 4*itemCount;
			
			// four header bytes, the item ids and a four-byte terminator
			requestPayload = new byte[headerBytes.length + 8 + contentSize];
			
			System.arraycopy(headerBytes, startIndex, requestPayload, startIndex, headerBytes.length);
			startIndex += headerBytes.length;
			
			// The id count fits in one byte because a block never exceeds 120; the three bytes
			// after it are fixed.
			requestPayload[startIndex++] = (byte)itemCount;
			requestPayload[startIndex++] = (byte)0x20;
			requestPayload[startIndex++] = (byte)0x00;
			requestPayload[startIndex++] = (byte)0x00;
			
			System.arraycopy(this.responseBuffer.data, responseIndex, requestPayload, startIndex, contentSize);
			responseIndex += contentSize;
			
			// swap the second and fourth byte of every item id
			while(itemCount-- > 0){
				byte temp = requestPayload[startIndex+1];
				requestPayload[startIndex+1] = requestPayload[startIndex+3];
				requestPayload[startIndex+3] = temp;
				startIndex += 4;
			}
			
			requestPayload[startIndex++] = (byte)0x00;
			requestPayload[startIndex++] = (byte)0x00;
			requestPayload[startIndex++] = (byte)0x00;
			requestPayload[startIndex++] = (byte)0x00;
	
			// The full request length, 8 + 4*itemCount, which also sizes the commit body.
			itemSize = startIndex;
			
			if (lastStatus == 0)
			{
				throw new ObexCancelException();
			}
			
			commandBuilder.reset();
		    commandBuilder.writeCommand((byte) 1, requestPayload);
	
			// Passing this as the listener lets the client hand the ReadItems reply to onData,
			// where items are parsed as they arrive.
			result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, this);
			checkResult(result, 1);
			if(result != 0){
				Logger.error(logTag, "fail in getting SYNC: ReadItems");
				return result;
			}
			
			if (lastStatus == 0)
			{
				throw new ObexCancelException();
			}
			
			// The commit body is the ReadItems request without headerBytes; with both prefix
			// arrays empty, it is a copy of the whole request.
			int putBodyLen = itemSize - headerBytes.length;
			
			byte[] responseBytes = new byte[] {};
			int putLen = responseBytes.length + putBodyLen;
			
			byte[] putBytes = new byte[putLen];
			
			startIndex = 0;
			
			System.arraycopy(responseBytes, 0, putBytes, startIndex, responseBytes.length);
			startIndex += responseBytes.length;
			
			System.arraycopy(requestPayload, headerBytes.length, putBytes, startIndex, putBodyLen);
	
			commandBuilder.reset();
		    commandBuilder.writeCommand((byte) 1, putBytes);
			
			// The commit goes out as a GET with no listener, so its reply is not parsed.
			result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, null);
			checkResult(result, 1);
			if(result != 0){
				Logger.error(logTag, "fail in putting SYNC: CommitChanges");
				return result;
			}
		}
		
		Logger.info(logTag, "exit function ReadItemsConML");
		return result;
	}
	
	/**
	 * Parses records for session types 1 and 6. Each record is a four-byte little-endian content
	 * length followed by that many bytes. A record whose content bytes 9 to 12 are all 0xFF is
	 * only counted; any other holds 36 bytes, a four-byte item length cl and cl item bytes, which
	 * go to ParseThread. Returns 0 on success, 1 on a malformed record or count mismatch, and 4 on
	 * cancel.
	 */
	private int processSyncData(boolean hasHeader, boolean isFinalBlock, byte[] responseBody) 
	{
		byte[] data = responseBody;
		
		int startIndex = 0;
		if(hasHeader)
		{
			// A body with a header starts with the expected record count, and a header body
			// shorter than four bytes is an error.
			if(responseBody.length >= 4)
			{
				expectedCount = readUnsignedInt(responseBody, startIndex, false);
				receivedCount = 0;
				startIndex += 4;
			}
			else {
				return 1;
			}
		}
		else 
		{
			// Without a header, leftover bytes of the previous body go in front, so a record split
			// across bodies is read whole.
			if(pendingBytes != null)
			{
				data = new byte[pendingBytes.length + data.length];
				
				int index = 0;
				System.arraycopy(pendingBytes, 0, data, index, pendingBytes.length);
				index += pendingBytes.length;
				System.arraycopy(responseBody, 0, data, index, responseBody.length);
				
				pendingBytes = null;
				startIndex = 0;
			}
		}
		
		while(startIndex<data.length)
		{
			// Cancellation stops parsing in mid-body with status 4.
			if (lastStatus == 0)
			{
				return 4;
			}
			
			// The loop breaks when fewer than four length bytes, or fewer than the announced
			// content bytes, remain; those bytes become pendingBytes below.
			if(data.length >= startIndex + 4)
			{
				long contentLen = readUnsignedInt(data, startIndex, false);
				
				if ((data.length >= startIndex + 4 + contentLen)) 
				{
					// Content shorter than 13 bytes cannot hold the flag bytes checked next.
					if(contentLen < 13)
					{
						return 1;
					}
					
					// records flagged with 0xFFFFFFFF carry no item and are skipped
					if((data[startIndex+4+9] + 256) % 256 == 255 && (data[startIndex+4+10] + 256) % 256 == 255 && (data[startIndex+4+11] + 256) % 256 == 255 && (data[startIndex+4+12] + 256) % 256 == 255)
					{
						// Skips the length field and the content, so the next record begins 4 +
						// contentLen bytes later.
						startIndex += 4;
						startIndex = (int)(startIndex + contentLen);
						receivedCount++;
						itemsRead++;
						reportProgress((int)(8+itemsRead*62/totalLength));
						
						continue;
					}
					else 
					{
						if(contentLen < 40){
							return 1;
						}
						
						// Moves from the record start past the length field and 36 content bytes
						// to the item length.
						startIndex += 40;
						long cl = readUnsignedInt(data, startIndex, false);
						startIndex += 4;
						
						// The content must be exactly 40 fixed bytes plus the item. With
						// contentLen 50, cl must be 10, the item is copied from record start + 44,
						// and the next record begins at record start + 54.
						if(contentLen != 40 + cl){
							return 1;
						}
						
						byte[] item = new byte[(int)cl];
						System.arraycopy(data, startIndex, item, 0, (int)cl);
						ParseThread.addByteItem(item);
						
						startIndex = (int)(startIndex+cl);
						
						receivedCount++;
						itemsRead++;
	
						reportProgress((int)(8+itemsRead*62/totalLength));
						
						continue;
					}
				}
			}
			break;
		}
		
		// Only after the last body must every announced record have been seen; a mismatch returns
		// 1 before any leftover bytes are stored.
		if(isFinalBlock)
		{
			if(expectedCount != receivedCount)
			{
				return 1;
			}
		}

		// keep an incomplete record for the next block
		if(startIndex < data.length)
		{
			pendingBytes = new byte[data.length - startIndex];
			System.arraycopy(data, startIndex, pendingBytes, 0, data.length - startIndex);
		}
		
        return 0;
	}
	
	
	/**
	 * Ends the ConML session: it sends the CloseStore GET when support was detected, then
	 * disconnects the OBEX client. Because result starts at 1, the method returns 1 when ConML was
	 * not supported.
	 */
	private int uninitializeConML(ObexClient obexClient)
	{
		Logger.info(logTag, "enter function UnInitializeConML");
		
		ObexPacketCodec commandBuilder = obexClient.getCommandBuilder();
		
		DataBuffer responseBuffer = new DataBuffer();
		
		int result = 1;

		if(supportsConml)
		{
			try		{
			    byte[] requestPayload = new byte[] {};
				commandBuilder.reset();
			    commandBuilder.writeCommand((byte) 1, requestPayload);
				result = obexClient.get(false, "", conmlMimeType, clientName, responseBuffer, null); 
				checkResult(result, 1);
				if(result != 0){
					Logger.error(logTag, "fail in putting SYNC: CloseStore");
					return result;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				result = 1;
			}
		}
		
		obexClient.disconnect(clientName);
		
		Logger.info(logTag, "exit function UnInitializeConML");
		
		return result;
	}
	/**
	 * Parses records for session type 2, with the same framing, pending-byte handling and return
	 * codes as processSyncData but a different layout. Content byte 9 equal to 0x08 marks a record
	 * that is only counted; any other record holds 35 fixed bytes, a four-byte item length cl and
	 * cl item bytes.
	 */
	private int processConmlData(boolean hasHeader, boolean isFinalBlock, byte[] responseBody) 
	{
		byte[] data = responseBody;
		
		int startIndex = 0;
		if(hasHeader){
			if(responseBody.length >= 4){
				expectedCount = readUnsignedInt(responseBody, startIndex, false);
				receivedCount = 0;
				startIndex += 4;
			}
			else {
				return 1;
			}
		}
		else {
			if(pendingBytes != null)
			{
				data = new byte[pendingBytes.length + data.length];
				
				int index = 0;
				System.arraycopy(pendingBytes, 0, data, index, pendingBytes.length);
				index += pendingBytes.length;
				System.arraycopy(responseBody, 0, data, index, responseBody.length);
				
				pendingBytes = null;
				startIndex = 0;
			}
		}
		
		while(startIndex<data.length){
			if (lastStatus == 0)
			{
				return 4;
			}
			
			if(data.length >= startIndex + 4){
				long contentLen = readUnsignedInt(data, startIndex, false);
				
				if (data.length >= startIndex + 4 + contentLen){
					
					// Content shorter than 10 bytes cannot hold the flag at content offset 9,
					// which is data[startIndex + 13].
					if(contentLen < 10){
						return 1;
					}
					
					// records flagged with 0x08 carry no item and are skipped
					if(data[startIndex+13] == (byte)0x08){
						startIndex += 4;
						startIndex = (int)(startIndex + contentLen);
						receivedCount++;
						itemsRead++;
						reportProgress((int)(8+itemsRead*62/totalLength));
						
						continue;
					}
					else{
						if(contentLen < 39){
							return 1;
						}
						
						// Past the length field and 35 content bytes lies the item length. With
						// contentLen 49, cl must be 10, the item starts at record start + 43, and
						// the next record starts at record start + 53.
						startIndex += 39;
						long cl = readUnsignedInt(data, startIndex, false);
						startIndex += 4;
						
						if(contentLen != 39 + cl){
							return 1;
						}
						
						byte[] item = new byte[(int)cl];
						System.arraycopy(data, startIndex, item, 0, (int)cl);
						ParseThread.addByteItem(item);
						
						startIndex = (int)(startIndex+cl);
						
						receivedCount++;
						itemsRead++;
	
						reportProgress((int)(8+itemsRead*62/totalLength));
						
						continue;
					}
				}
			}
			break;
		}
		
		if(isFinalBlock){
			if(expectedCount != receivedCount){
				return 1;
			}
		}

		// keep an incomplete record for the next block
		if(startIndex < data.length){
			pendingBytes = new byte[data.length - startIndex];
			System.arraycopy(data, startIndex, pendingBytes, 0, data.length - startIndex);
		}
		
        return 0;
	}
	
	  /**
	   * Fetches the x-obex/capability object, parses it as XML and looks for a Service whose Name
	   * is exactly Service Controllers. supportsConml is cleared first and set only when such a
	   * service is found, so a failed request or a parse error returns false.
	   */
	  private boolean checkConmlSupport(ObexClient obexClient)
	    throws ObexCancelException
	  {
	    supportsConml = false;
	    DataBuffer responseBuffer = new DataBuffer();
	    int result = obexClient.get(false, "", "x-obex/capability", clientName, responseBuffer, null);
	    checkResult(result, 1);
	    if (result != 0) {
	      Logger.warn(logTag, "fail in getting x-obex/capability");
	    } else {
	      try {
	        ByteArrayInputStream input = new ByteArrayInputStream(responseBuffer.data);
	        XPath xpath = XPathFactory.newInstance().newXPath();
	        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        Document doc = builder.parse(input);
	        NodeList services = (NodeList)xpath.evaluate(
	          "/Capability/Service", doc, XPathConstants.NODESET);
	        if (services == null) {
	          Logger.warn(logTag, "there is no Service node in the returned Capability xml");
	          return supportsConml;
	        } else {
	          int len = services.getLength();
	          for (int i = 0; i < len; i++) {
	            Node service = services.item(i);
	            Element nameElement = (Element) xpath.evaluate(
	              "Name", service, XPathConstants.NODE);
	            // Services without a Name child are skipped; the Version, when present, is only
	            // logged.
	            if(nameElement == null) {
	              continue;
	            }
	            String name = nameElement.getTextContent();
	            if (name.equals("Service Controllers")) {
	              Element versionElement = (Element) xpath.evaluate(
	                "Version", service, XPathConstants.NODE);
	              if (versionElement != null) {
	                String version = versionElement.getTextContent();
	                Logger.info(logTag, name + " version is " + version);
	              }
	              supportsConml = true;
	              break;
	            }
	          }

	        }

	      } catch (Exception e) {
	        e.printStackTrace();
	        Logger.error(logTag, e.getMessage(), e.getCause());
	      }

	      if (!supportsConml) {
	        Logger.info(logTag, "this phone does not support ConML");
	      }
	    }
	    return supportsConml;
	  }
	  
	  /**
	   * Repeats performSync while the service is nokia_phonebook_1 or nokia_bookmark_1, the run
	   * was not cancelled, and resultCode is a failure other than 103 or 105, waiting ten seconds
	   * between attempts. Since performSync raises retryCount, a run starting from 0 makes at most
	   * five attempts.
	   */
	  private void runWithRetries() {
	      while(true)
	      {
	    	  performSync();
	    	  if(lastStatus != 0 && resultCode != 0 && resultCode != 103 && resultCode != 105
	    			  && (serviceName.equalsIgnoreCase("nokia_phonebook_1")||serviceName.equalsIgnoreCase("nokia_bookmark_1")))
	    	  {
    	    	  try {
    	    		  // An interrupted sleep is printed, and the loop goes on to the count check.
    	    		  Thread.sleep(10000);
    	    	  } catch (Exception e) {
    	    		  e.printStackTrace();
    	    	  }
	    	  }
	    	  else
	    	  {
	    		  break;
	    	  }
	    	  
	    	  if(retryCount >= 5)
	    	  {   break;}
	      }
	      
	      return;	  
	  }
	  
		/**
		 * Runs one SyncML attempt: connect, create and configure the session, exchange the connect
		 * and select-service streams, then alternate receiveResponse and sendPayload until the
		 * session reports SyncML finished. Exceptions set resultCode, and the remaining count is
		 * saved. finishSession follows unless resultCode is 103, and closeAndNotify runs in every
		 * case.
		 */
		private void performSync() 
		{
		    resultCode = 0;
		    initPending = true;

			try {
				UUID serviceUUID = UUID.fromString(uuids[0]);
				// The post-increment compares the old value, so only the first attempt, with
				// retryCount 0, connects with progress shown.
				boolean showProgress = retryCount++ == 0;
				connectWithProgress(serviceUUID, showProgress);

			   registerListener();

			   syncSession = createSession();
			   syncSession.setActivity(context);

	   		   boolean res = syncSession.setPolicy(serviceName);
			   if(!res)
			   {
				    throw new SyncMLException();
			   }
					  
			   // Phonebook retries give the session the saved remaining count less the retry
			   // count; with remaining at 65535, the second attempt passes 65533.
			   if((retryCount > 1) && serviceName.equalsIgnoreCase("nokia_phonebook_1"))
               {
					int remainingCount = remaining - retryCount;
					syncSession.setRemaining(remainingCount);
               }
			     
				byte[] initRequest = syncSession.getConnectStream();
				if(initRequest==null || initRequest.length==0)
				{
					throw new SyncMLException();
				}
	            
			    DataBuffer initResponse = new DataBuffer();
			    try
			    {
			        // Failed send or receive results and any exception in this exchange are
			        // rethrown as SyncMLException.
			        int result = connection.send(initRequest, 20000);
			        checkResult(result, 1);
			        if(result!=0)
			            throw new SyncMLException();

			        result = connection.receive(initResponse, 20000);
			        checkResult(result, 1);
			        if(result!=0)
			        {
					  throw new SyncMLException();
				    }
				    }catch(Exception e)
				    {
				      e.printStackTrace();
				      throw new SyncMLException();
				    }
				
				// Progress is posted to the handler as message 406 with 16 here and 24 after
				// select-service.
				handler.sendMessage(handler.obtainMessage(406, 16, 0));
				
                boolean initAccepted = syncSession.setConnectResponseStream(initResponse.data);
				if (!initAccepted)
				{
					throw new SyncMLException();
				}
								
				byte[] syncRequest = syncSession.getSelectServiceStream();
			    if(syncRequest == null || syncRequest.length == 0)
				{
					throw new SyncMLException();
			    }
			    
				try
				{
				    int result = connection.send(syncRequest, 20000);
				    checkResult(result, 1);
				    if(result != 0)
					    throw new SyncMLException();
	
				    // The select-service reply reuses initResponse; the connect reply was already
				    // handed to the session above.
				    result = connection.receive(initResponse, 20000);
				    checkResult(result, 1);
				    if(result != 0)
				    {
					    throw new SyncMLException();
				    }
							
			    }catch(Exception e)
			    {
			    	e.printStackTrace();
			    	throw new SyncMLException();
			    }
			    handler.sendMessage(handler.obtainMessage(406, 24, 0));

                boolean syncAccepted = syncSession.setSelectServiceResponseStream(initResponse.data);
				if (!syncAccepted)
				{
					throw new SyncMLException();
			    }
				

				// Each round pulls the peer's package, lets the session parse it, and sends back
				// what ParseSyncML returns; a null return aborts the attempt.
				while(true) 
				{
					if (lastStatus == 0)
					{
						throw new ObexCancelException();
					}
					
					byte[] payload = receiveResponse();
					byte[] modified = syncSession.ParseSyncML(payload);
					if (modified == null)
					    throw new SyncMLException();
					sendPayload(modified);
	
					if (syncSession.IsSyncMLFinished())
					    break;
				}
			}
		    catch (UiException e) {
		    	uiError = true;
		        logError(1);
		    	resultCode = 103;
			}
			catch (Exception e) {
				e.printStackTrace();
				logError(1);
				resultCode = 1;
			}

			// Saved even after a failure, so the next retry continues from the session's remaining
			// count.
			if(syncSession != null){
				int remainingTemp = syncSession.getRemaining();
				remaining = remainingTemp;
			}
			
			if(resultCode != 103)
			{
				try
				{
				    finishSession();
				} catch (SyncMLException e) {
					e.printStackTrace();
				}
			}	
			
			closeAndNotify(false);
		}
		
		/**
		 * Resets the per-run ConML state, then runs initialize, read and uninitialize on a new
		 * ObexClient over the connection. A cancel in either step becomes result and resultCode 4
		 * and is then thrown as a plain Exception. The failure returns above the catch hand back
		 * their code without throwing.
		 */
		private int runConmlCycle() throws Exception
		{
			responseBuffer = new DataBuffer();
			pendingBytes = null;
			
			expectedCount = 0;
			receivedCount = 0;
			
			int result;
			try	{
				ObexClient obexClient = new ObexClient("", connection, 20000);

				result = initializeConML(obexClient);
				checkResult(result, 1);
				if(result != 0) {
					resultCode = result;
					Logger.warn(logTag, "fail in initializing ConML");
					// Closing is attempted even when setup failed part-way.
					uninitializeConML(obexClient);
					return result;
				}
				
				result = readItems(obexClient);
				// Uninitialize runs before the read result is checked, so the store is also closed
				// after a read that returned a failure code.
				uninitializeConML(obexClient);
				checkResult(result, 1);
				if(result != 0) {
					resultCode = result;
					Logger.warn(logTag, "fail in reading items with ConML");
					return result;
				}
	        }
	        catch (ObexCancelException e) {
				e.printStackTrace();
				resultCode = 4;
				result = 4;
			}
			
			if(result != 0 )
			{
				throw new Exception();
			}
			
			return result;
		}
	  
	/**
	 * Receives response data as the DataListener and dispatches it by sessionType to the matching
	 * record parser, returning that parser's status or 1 for any other type.
	 */
	@Override
	public int onData(boolean hasHeader, boolean isFinalBlock, byte[] responseBody)
	{
		int status = 1;
		if(sessionType == 1 || sessionType == 6) 
		{
			status = processSyncData(hasHeader, isFinalBlock, responseBody);
		}
		else if (sessionType == 2) 
		{
    		status = processConmlData(hasHeader, isFinalBlock, responseBody);
		}
		else
		{
			Logger.info(logTag, "invalid content type: " + sessionType);
		}
		return status;
	}

	/**
	 * Sends one package through the session's put-object stream, one request and reply at a time,
	 * until the session reports its OBEX exchange finished. Replies are awaited with 40000, twice
	 * the send timeout. A null request, a failed transfer or a rejected reply throws
	 * SyncMLException.
	 */
	void sendPayload(byte[] payload) throws SyncMLException, ObexCancelException 
	{
		syncSession.initPutObject(payload);
		DataBuffer responseBuffer = new DataBuffer();
		while (true) 
		{
			if (lastStatus == 0)
			{
				throw new ObexCancelException();
			}
			
		    byte[] request = syncSession.getPutObjectStream();
		    if (request == null)
		    	throw new SyncMLException();

		    try {
			    int result = connection.send(request, 20000);
			    checkResult(result, 1);
			    if (result != 0)
			    	throw new SyncMLException();

			    result = connection.receive(responseBuffer, 40000);	
			    checkResult(result, 1);
			    if (result != 0)
				    throw new SyncMLException();
	        } catch (Exception e) {
				e.printStackTrace();
				throw new SyncMLException();
			}
		    
		    boolean accepted = syncSession.setPutObjectRespStream(responseBuffer.data);
			if (!accepted) {
				throw new SyncMLException();
			}

			if (syncSession.IsObexFinished())
				return;
		}
	}
	
    
    /**
     * On channel 0, ConML is tried first only for the service named conml, and SyncML runs when
     * support was not found. On channel 1, the ConML path runs while initPending is true and the
     * SyncML path runs once it is false.
     */
    @Override
    protected void onBeforeRead() 
    {
    	if(channel == 0) 
    	{
    		// Both flags are reset so that a previous run cannot make the fallback check below
    		// skip SyncML.
    		initPending = true;
    		supportsConml = false;
            if(serviceName.equalsIgnoreCase("conml")) 
            {
            	shouldShowProgress();
            }
            
            if(!supportsConml)
            {
            	runWithRetries();
            }
		} 
    	else if (channel == 1)
    	{
    		if (initPending) 
    		{
    	        shouldShowProgress();
    		} 
    		else 
    		{
    	        runWithRetries();
			}
    	}
    }
    
	
	/**
	 * Installs a SyncML12FrameChecker built around this object as the connection's response
	 * checker; both paths call this right after connecting.
	 */
	protected void registerListener()
	{
		connection.setResponseChecker(new SyncML12FrameChecker(this));
	}
	
	/**
	 * Factory for the SyncML session, called once per performSync attempt; a subclass can override
	 * it to supply another SyncML_NOK.
	 */
	protected SyncML_NOK createSession()
	{
		return new SyncML_NOK();
	}
	
	/**
	 * Pulls one package from the peer through the session's get-object stream. It sends each
	 * request, pauses 100 ms, reads the reply with timeout 640000, and feeds the reply to the
	 * session until the OBEX exchange is finished, then returns getResult.
	 */
	byte[] receiveResponse() throws SyncMLException, ObexCancelException {
		syncSession.initGetObject();
		DataBuffer payload = new DataBuffer();
		while (true) 
		{
			if (lastStatus == 0)
			{
				throw new ObexCancelException();
			}
			
	        byte[] request = syncSession.getGetObjectStream();
		    if(request == null || request.length == 0)
			    throw new SyncMLException();
		    
            try 
            {
		        int result = connection.send(request, 20000);
			    checkResult(result, 1);
			    if (result != 0) {
			    	throw new SyncMLException();
			    }
			    
			    Thread.sleep(100);
	
			    result = connection.receive(payload, 640000);
			    checkResult(result, 1);
			    if (result != 0) {
			    	throw new SyncMLException();
			    }
			} catch (Exception e) {
				e.printStackTrace();
				throw new SyncMLException();
			}

		    boolean accepted = syncSession.setGetObjectResponseStream(payload.data);
		    if (!accepted) {
				throw new SyncMLException();
			}

			if (syncSession.IsObexFinished()) {
				return syncSession.getResult();
			}
		}
	}

	/**
	 * Sends the session's disconnect stream and passes whatever reply arrives to the session. The
	 * send and receive result codes are not checked; only a null or empty stream or an exception
	 * raises SyncMLException.
	 */
	void finishSession() throws SyncMLException {
		DataBuffer responseBuffer = new DataBuffer();
		
        byte[] request = syncSession.getDisconnectStream();
	    if(request == null || request.length == 0)
		{
	    	throw new SyncMLException();
		}
		
	    try	{
		    connection.send(request, 20000);
		    connection.receive(responseBuffer, 5000);
	    } catch (Exception e) {
			e.printStackTrace();
			throw new SyncMLException();
		}
	    
	    syncSession.setDisconnectResponseStream(responseBuffer.data);
	}
}
