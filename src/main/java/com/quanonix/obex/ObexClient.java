package com.quanonix.obex;

import com.quanonix.BaseThread;
import com.quanonix.ObexCancelException;
import com.quanonix.bluetooth.BluetoothIoException;
import com.quanonix.bluetooth.BtCommHelper;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * OBEX client that runs GET/PUT/DisConnect/Connect/SetPath over a Bluetooth transport
 *
 */
public class ObexClient{

	// Tag of the log lines
	private String TAG = "ObexWrapper";
	// Dump packets on or off
	private boolean showDump = false;
	
	private ObexRequestBuilder mObexBuilder = new ObexRequestBuilder();
	private ObexPacketCodec mPktBuilder = new ObexPacketCodec();
	private BtCommHelper mTransportLayer = null;
	private int m_timeout = 20 * 1000;

	/**
	 * Dump a data stream as hex and text, 16 bytes per line
	 * @param isShown     whether to dump at all
	 * @param TAG         tag of the log lines
	 * @param binData     data stream
	 * @param offset      index of the first byte to dump
	 * @param iDataLength index after the last byte to dump
	 */
	public static void dumpPacket(boolean isShown, String TAG, byte[] binData, int offset, int iDataLength)
	{
		if (!isShown)
			return;
	
		byte bDispbin;	
		byte[] binDataOut;
		int iIndex;
		int i;
		int iTmpCnt;
		int message_length = 0;
		boolean isIntegrity;
		char[] byteSave;
		char[] strShow;
		char ch;
		
		binDataOut = binData;
		byteSave   = new char[16 * 3];
		strShow    = new char[16];
	
		Logger.verbose(TAG, "Begin");
	
		message_length = iDataLength;
	
		for (i = 0; i < byteSave.length; i++)
		{
			byteSave[i] = ' ';
		}
		for (i = 0; i < strShow.length; i++)
		{
			strShow[i] = ' ';
		}
	
		iTmpCnt = 0;
		
		if (binData == null || iDataLength > binData.length)
		{
			Logger.verbose(TAG, "Printing data is invalid, " + ((binData == null)? "binData == null" : "end > binData.length"));
			Logger.verbose(TAG, "End");
			return;
		}
		
		isIntegrity = false;
		for (iIndex = offset; iIndex < message_length; iIndex++)
		{
			int iRow = iTmpCnt % 16;
			
			isIntegrity = false;
			
			// Transform to ASCII hex digits
			bDispbin = (byte)((byte)(binDataOut[iIndex] >> 4) & 0xf);
			if (bDispbin <= 9)
			{
				ch = (char) (48 + bDispbin);
				byteSave[iRow * 3] = ch;
			}
			else
			{
				ch = (char) (65 + (bDispbin - 10));
				byteSave[iRow * 3] = ch;
			}
			
			bDispbin = (byte) (binDataOut[iIndex] & 0xf);
			if (bDispbin <= 9)
			{
				ch = (char) (48 + bDispbin);
				byteSave[iRow * 3 + 1] = ch;
			}
			else
			{
				ch = (char) (65 + (bDispbin - 10));
				byteSave[iRow * 3 + 1] = ch;
			}
			
			byteSave[iRow * 3 + 2] = ' ';
			
			if (binDataOut[iIndex] >= 30)
			{
			    strShow[iRow] = (char) binDataOut[iIndex];
			}
			else
			{
			    strShow[iRow] = '.';
			}
	     
			iTmpCnt++;
			if (iTmpCnt % 16 == 0)
			{
				Logger.verbose(TAG, String.valueOf(byteSave) + String.valueOf(strShow));
	
				for (i = 0; i < byteSave.length; i++)
				{
					byteSave[i] = ' ';
				}
				for (i = 0; i < strShow.length; i++)
				{
					strShow[i] = ' ';
				}
				
				isIntegrity = true;
			}
		}
		
		if (!isIntegrity)
		{
			Logger.verbose(TAG, String.valueOf(byteSave) + String.valueOf(strShow));
		}
		
		Logger.verbose(TAG, "End");
	}
	
	// translation from a HEX string to bytes
	private byte[] hexToBytes(String strDevId)
	{
		byte[] szHexDevId = new byte[strDevId.length() / 2];
		int tmp_chr;
		int Len;
		
		for (Len = 0; Len < strDevId.length(); Len += 2) 
		{
		    tmp_chr = strDevId.charAt(Len);
		    
		    if (tmp_chr <= 0x39)
		    {
		    	tmp_chr-=0x30;
		    }
		    else if (tmp_chr <= 0x46)
		    { 
		        // 0x41-0x46--->(A~F)
		    	tmp_chr-=0x37;
			}
			else if (tmp_chr <= 0x66)
			{
				// 0x61-0x66--->(a-f)
				tmp_chr-=0x57;
			}

			int tmp_chr2 = strDevId.charAt(Len+1);
			
			if (tmp_chr2 <= 0x39)
			{
				tmp_chr2 -= 0x30;
			}
			else if (tmp_chr2 <= 0x46)
			{
				// 0x41-0x46--->(A~F)
				tmp_chr2 -= 0x37;
			}
			else if (tmp_chr2 <= 0x66)
			{
				// 0x61-0x66--->(a-f)
				tmp_chr2 -= 0x57;
			}
		    
		    szHexDevId[Len / 2] = (byte) (tmp_chr2 | (tmp_chr << 4));
		}

		return szHexDevId;
	}

	// encode as null-terminated UTF-16 without byte order mark, each byte pair swapped
	private byte[] toUnicodeBytes(String strIn)
	{
		byte[] result = null;
		
		if (strIn.length() == 0)
		{
			result = new byte[0];
		}
		else
		{
			try {
					byte[] strUniStr = null;
					
					strUniStr = strIn.getBytes("UNICODE");
					
					if (strUniStr.length > 2)
					{
						result = new byte[strUniStr.length];
						System.arraycopy(strUniStr, 2, result, 0, strUniStr.length - 2);
						// swap the bytes of each character
						byte temp;
						for (int i = 0; i < (result.length - 1); i += 2)
						{
							temp = result[i];
							result[i] = result[i + 1];
							result[i + 1] = temp;
						}
						// null terminator
						result[result.length-2] = 0;
						result[result.length-1] = 0;
						
					}
				} 
			catch (UnsupportedEncodingException e) {
													Logger.error(TAG, e.getMessage(), e.getCause());
											  	}
		}
		
		return result;
	}

	public ObexClient(String psz_Instance, BtCommHelper transport, int timeout)
	{
		if ((psz_Instance != null) && (psz_Instance.length() > 0))
		{
			TAG = psz_Instance;
		}
		
		mTransportLayer = transport;
		m_timeout = timeout;
	}	

	/*
	Function:		Obex_DisConnect

	Description:	This function is called to release the connection from peer device

	Input:			target - value of the Who header

	Return:			iRetCode    - 0, it indicates successful
  								- >0, it indicates failed
	 */
	public int disconnect(String target)
	{	
		Logger.info(TAG, "enter function Obex_DisConnect");
		
        int iErrorCode   = 1;
			
		DataBuffer recvData = new DataBuffer();
			
		// Step1: Pack disconnect command packets
		mPktBuilder.reset();
		mPktBuilder.setOpcode((byte)0x81);			
		
		ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)mObexBuilder.getHeader((byte)0xCB);
		mPktBuilder.addHeader((byte)0xCB, connectionIdHeader.getValue());
		
		byte[] source = target.getBytes();
		mPktBuilder.addHeader((byte)0x4A, source);
				
		byte[] byteEndpoint = mPktBuilder.toBytes(0, true);

		int iRetCode = -1;
		if ((byteEndpoint != null) && (byteEndpoint.length > 0))
		{
			try
			{
				// Step2: Dump data
				dumpPacket(showDump,TAG,byteEndpoint, 0, byteEndpoint.length);
			
				// Step3: Send data
				iErrorCode = mTransportLayer.send(byteEndpoint, m_timeout * 6);
				if (iErrorCode != 0) return iErrorCode;
	        		
				// Step4: Receving data 
				iErrorCode=mTransportLayer.receive(recvData, m_timeout * 6);
				if (iErrorCode != 0) return iErrorCode;
				
				// Step5: Dump data
				dumpPacket(showDump,TAG,recvData.data, 0, recvData.data.length);
			}
			catch (BluetoothIoException e)
			{
				e.printStackTrace();
				return 1;
			}

			// Step6: Parse response data
			if(!mPktBuilder.parse(recvData.data, 0)){
				iRetCode = 1;
			} else {
				iRetCode = 0;
				Logger.info(TAG, "exit function Obex_DisConnect, iRet = " + String.valueOf(iRetCode));
			}
		}		
		else
		{
			iRetCode =1;
		}
		
		return iRetCode;
	}

	/*
	Function:		Obex_Connect

	Description:	This function is called to connect with the peer device

	Input:			sourceHex - target UUID as a HEX string
	 				target    - value of the Who header, left out when empty

	Return:			iRetCode     - 0, it indicates successful
                                 - >0, it indicates failed
	*/

	public int connect(String sourceHex, String target)
	{
        int iErrorCode   = 1;
		
		Logger.info(TAG, "enter function Obex_Connect");
	
		// Step1: Pack connect command packets   
		mObexBuilder.reset();
		mObexBuilder.setOpcode((byte)0x80);
	
		// Adding UUID Pack
		byte[] source = hexToBytes(sourceHex);
		mObexBuilder.addHeader((byte)0x46, source);
	
		if (target.length() > 0)
		{
			// Adding Remote Device Name Pack
			source = target.getBytes();
			mObexBuilder.addHeader((byte)0x4A,source);
		}
		byte[] byteEndpoint = mObexBuilder.toBytes(true);
	
		int iRetCode = -1;
		
		if ((byteEndpoint != null)&&(byteEndpoint.length > 0))
		{
			DataBuffer inByteEndpoint = new DataBuffer();
			
			try
			{
				// Step2: Dump data
				dumpPacket(showDump,TAG,byteEndpoint, 0, byteEndpoint.length);
			
				// Step3: Send data
				iErrorCode = mTransportLayer.send(byteEndpoint, m_timeout * 6);
				if (iErrorCode != 0) return iErrorCode;
				
				// Step4: Receving data 
				iErrorCode = mTransportLayer.receive(inByteEndpoint, m_timeout * 6);
				if (iErrorCode != 0) return iErrorCode;

				// Step5: Dump data
				dumpPacket(showDump,TAG,inByteEndpoint.data, 0, inByteEndpoint.data.length);
			}
			catch (BluetoothIoException e)
			{
				e.printStackTrace();
				Logger.info(TAG, "exit function Obex_Connect, fail in sending or receiving data");
				return 1;
			}
			
			// Step6: Parse response data
			if (!mObexBuilder.parseResponse(inByteEndpoint.data))
			{
				Logger.info(TAG, "received data is incorrect");

				iRetCode = 1;
			} else {
				iRetCode = 0;
				Logger.info(TAG, "exit function Obex_Connect, iRet = " + String.valueOf(iRetCode));
			}
		}
		else
		{
			Logger.info(TAG, "exit function Obex_Connect, function getObexPkgStream fails");

			iRetCode =1;
		}
		
		return iRetCode;
	}

	/*
	Function:		Obex_Put

	Description:	This function is called to transfer data to the remote device

	Input:			isFirstTime                    - reset the command builder first
                 	m_strRemFileFolderServerName   - value of the Name header
                 	m_strRemFilePathClient         - value of the Type header
                 	m_strRemFilePathServer         - value of the Who header
	 				vData_in                       - the sending stream
	 				iOffset                        - index of the first byte to send
	
	Return:			iRetCode	   - 0, it indicates successful
                                   - >0, it indicates failed
	*/
	public int put(	boolean isFirstTime,
					String m_strRemFileFolderServerName,
					String m_strRemFilePathClient, 
                    String m_strRemFilePathServer, 
                    DataBuffer vData_in,
                    int iOffset) throws ObexCancelException
	{
		Logger.info(TAG, "enter function Obex_Put");
	
		int iErrorCode   = 1;
			
		DataBuffer outByteEndpoint = new DataBuffer();
			
		byte[] byteWho  = null;
	
		// Step1: Pack put command packets
		if(isFirstTime)
			mPktBuilder.reset();
		
		mPktBuilder.setOpcode((byte)0x02);
		ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)mObexBuilder.getHeader((byte)0xCB);
		mPktBuilder.addHeader((byte)0xCB, connectionIdHeader.getValue());
		
		int iDataIndex = 8;
		
		if ((m_strRemFileFolderServerName != null) && (m_strRemFileFolderServerName.length() > 0))
		{					
			byte[] iName = toUnicodeBytes(m_strRemFileFolderServerName);
			if (iName == null) {
				   return 1;
			}
			mPktBuilder.addUnicodeHeader((byte)0x01, iName);
			
			int iLen2 = iName.length;
			iDataIndex += iLen2 + 3;
		}

		if ((m_strRemFilePathClient != null) && (m_strRemFilePathClient.length() > 0))
		{
			// Adding Type Pack
			byte[] source = m_strRemFilePathClient.getBytes();
			byte[] target = new byte[source.length + 1];
			System.arraycopy(source, 0, target, 0, source.length);
			target[source.length] = 0x00;
			mPktBuilder.addHeader((byte)0x42, target);
            
		    iDataIndex += 3 + target.length;
		}
	
		if ((m_strRemFilePathServer != null) && (m_strRemFilePathServer.length() > 0))
		{
			// Adding Remote Device Name Pack
			byteWho = m_strRemFilePathServer.getBytes();
			mPktBuilder.addHeader((byte)0x4A, byteWho);

			iDataIndex += 3 + byteWho.length;			
		}
	
		mPktBuilder.addHeader((byte)0xC3, vData_in.data.length);
	
		iDataIndex += 5;

		//Step2: Pack Send stream 
		int iStartIndex = 1;
		int iRetCode;
		while (true)
		{
			if(BaseThread.lastStatus == 0)
				throw new ObexCancelException();
			
			int iDataNumber = mObexBuilder.getMaxPacketSize() - 6;
			// The first packet also carries the headers above
			if (iStartIndex == 1)
			{
				iDataNumber  = mObexBuilder.getMaxPacketSize() - iDataIndex - 3;
				iStartIndex = 0;
			}
		
			// Send only the data that is left
			if (iDataNumber + iOffset > vData_in.data.length)
				iDataNumber = vData_in.data.length - iOffset;
			
			byte[] byteDataStream = new byte[iDataNumber];
			
			System.arraycopy(vData_in.data, iOffset, byteDataStream, 0, iDataNumber);
			
			iOffset += iDataNumber;
			
			if((iOffset >= vData_in.data.length))
				mPktBuilder.addHeader((byte)0x49,byteDataStream);
			else
				mPktBuilder.addHeader((byte)0x48,byteDataStream);
		
            byte[] byteEndpoint = mPktBuilder.toBytes(0, (iOffset >= vData_in.data.length));
			
			if ((byteEndpoint != null)&&(byteEndpoint.length > 0))
			{
				try
				{
					// Step3: Dump data
					dumpPacket(showDump,TAG,byteEndpoint, 0, byteEndpoint.length);

					// Step4: Send data
                    iErrorCode = mTransportLayer.send(byteEndpoint, m_timeout * 6);
                    if (iErrorCode != 0) return iErrorCode;
                    
                    // Step5: Receving data
                    iErrorCode = mTransportLayer.receive(outByteEndpoint, m_timeout * 6);
                    if (iErrorCode != 0) return iErrorCode;

					// Step6: Dump data
					dumpPacket(showDump,TAG,outByteEndpoint.data, 0, outByteEndpoint.data.length);
				}
				catch (BluetoothIoException e)
				{
					e.printStackTrace();
					iRetCode = 1;
					break;
				}

				// Step7: Parse response data
				if(!mPktBuilder.parse(outByteEndpoint.data, 0)) 
				{
					iRetCode = 1;
					break;
				}
				else
				{
					mPktBuilder.reset();
					mPktBuilder.setOpcode((byte)0x02);
					
					if (iOffset >= vData_in.data.length)
					{
						mPktBuilder.reset();

						iRetCode = 0;

						Logger.info(TAG, "exit function Obex_Put, iRet = " + String.valueOf(iRetCode));
						break;
					}
				}
			}
			else
			{
				iRetCode = 1;
				break;
			}
		}
		
		return iRetCode;
	}

	/*
	Function:		Obex_Get

	Description:	This function is called to download data from the remote device

	Input:			isFirstTime                    - reset the command builder first
				m_strRemFileFolderServerName   - value of the Name header
				m_strRemFilePathClient         - value of the Type header
				m_strRemFilePathServer         - value of the Who header
				streamListener                 - receives each body part; when null the parts are collected into vData_out

	Output:			vData_out         - the receiving stream
                        
	Return:			iRetCode   - 0, it indicates successful
                   				- >0, it indicates failed
	*/
	
	public int get(	boolean isFirstTime,
					String m_strRemFileFolderServerName,
					String m_strRemFilePathClient, 
                    String m_strRemFilePathServer, 
                    DataBuffer vData_out,
                    DataListener streamListener) throws ObexCancelException
	{
		Logger.info(TAG, "enter function Obex_Get");
		
		int  i = 0;
		
        int iErrorCode   = 1;

		DataBuffer outByteEndpoint = new DataBuffer();
	
		byte byErrCode;
		
		// Step1: Pack get command packets      
		if(isFirstTime)
			mPktBuilder.reset();
		
		mPktBuilder.setOpcode((byte)0x03);

        ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)mObexBuilder.getHeader((byte)0xCB);
        mPktBuilder.addHeader((byte)0xCB, connectionIdHeader.getValue());

		if ((m_strRemFileFolderServerName != null) && (m_strRemFileFolderServerName.length() > 0))
		{		
			byte[] strBytes3 = toUnicodeBytes(m_strRemFileFolderServerName);
			if (strBytes3 == null) {
				   return 1;
			}		
			mPktBuilder.addUnicodeHeader((byte)0x01, strBytes3);
		}
	
		if ((m_strRemFilePathClient != null) && (m_strRemFilePathClient.length() > 0))
		{
			// Adding Type Pack
			byte[] source = m_strRemFilePathClient.getBytes();
			int iPathLen = source.length + 1;
			byte[] iPath = new byte[iPathLen];
			System.arraycopy(source, 0, iPath, 0, source.length);
			iPath[source.length] = 0x00;
			mPktBuilder.addHeader((byte)0x42,iPath);
		}
	
		if ((m_strRemFilePathServer != null) && (m_strRemFilePathServer.length() > 0))
		{
			// Adding Remote Device Name Pack
			byte[] byteWho = m_strRemFilePathServer.getBytes();
			mPktBuilder.addHeader((byte)0x4A,byteWho);
		}
	
        byte[] byteEndpoint = mPktBuilder.toBytes(0, true);

		int iRetCode = -1;
		
		if ((byteEndpoint != null)&&(byteEndpoint.length > 0))
		{
			List<byte[]> byteContainer = new ArrayList<byte[]>();
			
			boolean is_first = true;

			while(true)
            {
            	
            	if(BaseThread.lastStatus == 0)
            		throw new ObexCancelException();
                try
				{
					// Step2: Dump data
					dumpPacket(showDump,TAG,byteEndpoint,0,byteEndpoint.length);

					// Step3: Send data
					iErrorCode = mTransportLayer.send(byteEndpoint, m_timeout * 6);
                    if (iErrorCode != 0) return iErrorCode;
                    
					// Step4: Receving data 	
					iErrorCode=mTransportLayer.receive(outByteEndpoint, m_timeout * 6);
                    if (iErrorCode != 0) return iErrorCode;
                    iRetCode = iErrorCode;
				
					// Step5: Dump data
					dumpPacket(showDump,TAG,outByteEndpoint.data, 0, outByteEndpoint.data.length);
				}
				catch (BluetoothIoException e)
				{
					e.printStackTrace();
					iRetCode = 1;
					break;
				}

				// Step6: Parse response data
				if(!mPktBuilder.parse(outByteEndpoint.data, 0)){
					iRetCode = 1;
					break;
				}
				
				boolean is_end = false;
				
				byErrCode = mPktBuilder.getResponseCode();
				if((byErrCode&0x7f) == 0x20){
					is_end = true;
                } else if((byErrCode&0x7f) == 0x10) {
                	is_end = false;
                } else	{
                	Logger.info(TAG, "byteErrCode = " + String.valueOf(byErrCode));
                    iRetCode = 1;
                    break;
                }


				BodyHeader bodyHeader = (BodyHeader)mPktBuilder.getHeader((byte)0x48);
				if(bodyHeader != null)
				{						
					if(streamListener != null) {
						byte[] bytes = bodyHeader.getData();

						iRetCode = streamListener.onData(is_first, is_end, bytes);
						
						// 4 means cancelled
						if (iRetCode == 4)
							throw new ObexCancelException();
						
						if(iRetCode != 0) {
							break;
						}
					} else {
						byteContainer.add(bodyHeader.getData());
					}
				}
				
				bodyHeader = (BodyHeader)mPktBuilder.getHeader((byte)0x49);
				if(bodyHeader != null)
				{						
					if(streamListener != null) {
						byte[] bytes = bodyHeader.getData();

						iRetCode = streamListener.onData(is_first, is_end, bytes);
						
						// 4 means cancelled
						if (iRetCode == 4)
							throw new ObexCancelException();
						
						if(iRetCode != 0) {
							break;
						}
					} else {
						byteContainer.add(bodyHeader.getData());
					}
				}

				if(is_end){
					if(streamListener == null) {
						int num = byteContainer.size();
						int totalByte = 0;
						for (i = 0; i < num; i++)
						{
							totalByte += byteContainer.get(i).length;
						}
						vData_out.data = new byte[totalByte];
						int current_position = 0;
		
						for (i = 0; i < num; i++)
						{
							System.arraycopy(byteContainer.get(i), 0, vData_out.data, current_position, byteContainer.get(i).length);
							current_position += byteContainer.get(i).length;
						}
						
						byteContainer.clear();
					}	
					
					Logger.info(TAG, "exit function Obex_Get, iRet = " + String.valueOf(iRetCode));
					break;
				}
	
				if(BaseThread.lastStatus == 0)
            		throw new ObexCancelException();	
				
				is_first = false;
				
				mPktBuilder.reset();
				mPktBuilder.setOpcode((byte)0x03);
				mPktBuilder.addHeader((byte)0xCB, connectionIdHeader.getValue());
				
				// Step7: Pack the command that gets the next packet
				byteEndpoint = mPktBuilder.toBytes(0, true);
				if((byteEndpoint != null) && (byteEndpoint.length > 0)){
					continue;
				}
				else{
					Logger.info(TAG, "fail in packing getting command");

					iRetCode = 1;
					break;
				}
			}			
		}
		else
		{
			iRetCode = 1;
		}
		
		return iRetCode;
	}


    public ObexPacketCodec getCommandBuilder()
    {
    	return mPktBuilder;
    }
		

	/*
	Function:		Obex_SetPath

	Description:	This function is called to change the current folder on the peer device,
					starting from the root and going down each folder of strDirectory

	Input:			strDirectory - the directory to be set, folders separated by /
				target       - value of the Who header, left out when empty

	Output:			none

	Return:			iRetCode     - 0, it indicates successful
                                - >0, it indicates failed
	*/
	public int setPath(String strDirectory, String target) throws ObexCancelException
	{
		Logger.info(TAG, "enter function Obex_SetPath");

		int i;
		int iErrorCode   = 1;

		DataBuffer outByteEndpoint = new DataBuffer();
		ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)mObexBuilder.getHeader((byte)0xCB);
	
		// Step1: Pack Set Path packets to the root folder

		//Reset the command
		mPktBuilder.reset();

		mPktBuilder.setOpcode((byte)0x85);
		mPktBuilder.addHeader((byte)0xCB,connectionIdHeader.getValue());

		// Adding File Path Pack
		String strRes = "";

		byte[] strRes2 = strRes.getBytes();
		mPktBuilder.addUnicodeHeader((byte)0x01,strRes2);
	
		if(target.length() > 0) {
			byte[] source = target.getBytes();
			mPktBuilder.addHeader((byte)0x4A,source);
		}
			
		byte[] byteEndpoint = mPktBuilder.toBytes(0, true);

		int iRetCode = -1;
		
		if ((byteEndpoint != null)&&(byteEndpoint.length > 0))
		{
			// Insert the flags and constants bytes after the packet length
			byte[] byteSource = new byte[byteEndpoint.length + 2];
			System.arraycopy(byteEndpoint, 0, byteSource, 0, 1);
			System.arraycopy(byteEndpoint, 3, byteSource, 5, byteEndpoint.length - 3);
			byteSource[1] = (byte)(((byteSource.length & 0xff00) >> 8)&0xff);
			byteSource[2] = (byte)(byteSource.length&0xff);
			byteSource[3] = 2;
			byteSource[4] = 0;
		
			try
			{
				dumpPacket(showDump,TAG,byteSource, 0, byteSource.length);

				// Step2: Send data
				iErrorCode = mTransportLayer.send(byteSource, m_timeout * 6);
				if (iErrorCode != 0) return iErrorCode;
			
				// Step3: Receving data 
				iErrorCode = mTransportLayer.receive(outByteEndpoint, m_timeout * 6);
                if (iErrorCode != 0) return iErrorCode;

				// Step4: Dump data
				dumpPacket(showDump,TAG,outByteEndpoint.data, 0, outByteEndpoint.data.length);
			}
			catch (BluetoothIoException e)
			{
				e.printStackTrace();
				return 1;
			}
		
			if(!mPktBuilder.parse(outByteEndpoint.data, 0))
				iRetCode = 1;
			else
			{
				iRetCode = 0;
				if(BaseThread.lastStatus == 0)
				{
					throw new ObexCancelException();
				}
				String[] directories = strDirectory.split("/");

				for(i = 0; i < directories.length; i++) {
					String directory = directories[i];
					if(directory.length() > 0) {
						// Step5: Pack Set Path packets
						mPktBuilder.reset();

						//Reset the command
						mPktBuilder.setOpcode((byte)0x85);

						mPktBuilder.addHeader((byte)0xCB,connectionIdHeader.getValue());

						// Adding File Path Pack
						byte[] strRes3 = toUnicodeBytes(directory);
						if (strRes3 == null) {
							   return 1;
						}
					
						mPktBuilder.addUnicodeHeader((byte)0x01, strRes3);

						if(target.length() > 0) {
							byte[] source = target.getBytes();
							mPktBuilder.addHeader((byte)0x4A,source);
						}
					
						byteEndpoint = mPktBuilder.toBytes(0, true);
					
						if ((byteEndpoint != null) && (byteEndpoint.length > 0))
						{
							byteSource = new byte[byteEndpoint.length + 2];
							System.arraycopy(byteEndpoint, 0, byteSource, 0, 1);
							System.arraycopy(byteEndpoint, 3, byteSource, 5, byteEndpoint.length - 3);
							byteSource[1] = (byte)(((byteSource.length & 0xff00) >> 8)&0xff);
							byteSource[2] = (byte)(byteSource.length&0xff);
							byteSource[3] = 2;
							byteSource[4] = 0;
						
							try
							{
								dumpPacket(showDump,TAG,byteSource, 0, byteSource.length);

								// Step6: Send data
								iErrorCode= mTransportLayer.send(byteSource, m_timeout * 6);
								if (iErrorCode != 0) return iErrorCode;

								// Step7: Receving data 
								iErrorCode=mTransportLayer.receive(outByteEndpoint, m_timeout * 6);
								if (iErrorCode != 0) return iErrorCode;							

								// Step8: Dump data
								dumpPacket(showDump,TAG,outByteEndpoint.data,0,outByteEndpoint.data.length);
							}
							catch (BluetoothIoException e)
							{
								e.printStackTrace();
								return 1;
							}

							if(!mPktBuilder.parse(outByteEndpoint.data, 0))
							{
								return 1;
							}
						}
						else
						{
							return 1;
						}
					}
				}
	        
				Logger.info(TAG, "exit function Obex_SetPath, iRet = " + String.valueOf(iRetCode));
			}
		}
		else
		{
			iRetCode =1;
		}
		return iRetCode;
	}
}
