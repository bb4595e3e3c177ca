/*
 * Runs one sync session with a device over a Bluetooth connection and feeds the records it reads
 * to ParseThread. onBeforeRead opens the port and installs a frame checker. It then runs
 * initConnection, which finds the "Database Access" service and the module entry matching
 * sessionType, then readPhoneData, then disconnectRim. The handshake stores serviceId,
 * moduleEntryId and recordCount, and readPhoneData needs them, so it must run after a successful
 * initConnection. lastSentPacket links sendPacket to receivePacket so that a failed receive can
 * resend the last packet.
 */
package com.quanonix;

import com.quanonix.bluetooth.BluetoothIoException;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;
import com.quanonix.rim.RIMParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RIMReadThread extends ReadThread 
{
	private static final String TAG = "RIMReadThread";

	/**
	 * Sent after each response to acknowledge it; receivePacket also sends it to ask for the next
	 * page of a paged response.
	 */
	private static final byte[] ackCommand = { 6 };
	private static final byte[] emptyCommand = {};
	private static final byte[] endCommand = {};
		
	/**
	 * Set by findDatabaseService during the handshake and placed as the second byte of the read
	 * request in readPhoneData.
	 */
	private byte serviceId = 0;
	private byte[] moduleEntryId = {0, 0};
	/**
	 * Record count taken from the matching module entry; readPhoneData makes one receive per
	 * record.
	 */
	private int recordCount = 0;
	private boolean dumpEnabled = false;


	/**
	 * Updated by every sendPacket call so that receivePacket can send the same bytes again after a
	 * failed receive.
	 */
	private byte[] lastSentPacket = null;
	
	public RIMReadThread(SyncSession btSync)
	{
		super( btSync );
	}
	
	/**
	 * Returns 0 on success, 1 when a page declares more payload than it holds or an I/O exception
	 * occurs, or else the connection's error code. On success, rdata.data holds the joined payload
	 * of all pages.
	 */
	private int receivePacket(DataBuffer rdata)
	{
		int res = 0;
		try {
			List<byte[]> byteList = new ArrayList< byte[] >();
			boolean hasMoreData = false;
			int totalDataCount = 0;
			do {
				int retry = 0;
				// When a packet was sent earlier and the receive fails, the packet is resent up to
				// three times, so there are four receive attempts in all before the error is
				// returned.
				while (true) {
					res = connection.receive(rdata, 10000);
					if (res == 0 || null == lastSentPacket) {
						break;
					}
					// Nothing received, send the last packet again
					if (retry++ >= 3) {
						break;
					}
					sendPacket(lastSentPacket);
				}
				if (res != 0) {
					checkResult(res, 1);
					return res;
				}

				Logger.debug(TAG, "\nRecv");
				dumpBytes(TAG, rdata.data);

				// Responses of seven bytes or fewer are returned unchanged with res 0, without
				// page parsing.
				if (rdata.data.length <= 7) {
					return res;
				}
				
				hasMoreData = false;
				// The page type byte sits at offset 3, or at offset 4 when the buffer starts with
				// the same byte as ackCommand.
				int pos = 3;
				if (6 == rdata.data[0]) {
					pos++;
				}
				
				// Pagination. Keep the packet and receive the next packet
				if(rdata.data[pos] == 0x60) {
					sendPacket(ackCommand);
					hasMoreData = true;
				}
				
				if( rdata.data[pos] == 0x60 || rdata.data[pos] == 0x40 ) {
					// The payload length is big-endian in the two bytes at pos+2 and pos+3, and
					// the payload starts at pos+4; for example, 0x01 0x2C gives 300.
					int dataCount = (( rdata.data[pos+2] << 8 ) & 0xFF00) | (rdata.data[pos+3] & 0xFF);
					if (dataCount > rdata.data.length - (pos + 4)) {
						res = 1;
						return res;
					}
					totalDataCount += dataCount;
					byte[] chunk = new byte[dataCount];
					System.arraycopy(rdata.data, pos + 4, chunk, 0, dataCount);
					byteList.add(chunk);
				}
				
				// The final page replaces rdata.data with all collected chunks in arrival order. A
				// page of any other type ends the loop and leaves the raw packet in rdata.data.
				if (rdata.data[pos] == 0x40) {
					rdata.data = new byte[totalDataCount];
					int index = 0;
					for (int i = 0; i < byteList.size(); i++) {
						byte[] chunk = byteList.get(i);
						System.arraycopy(chunk, 0, rdata.data, index, chunk.length);
						index += chunk.length;
					}
				}
			} while(hasMoreData);
		} catch (BluetoothIoException e) {
			e.printStackTrace();
			res = 1;
			checkResult(res, 1);
		}
		return res;
	}

	/**
	 * Logs a hex dump when dumpEnabled is set, with 16 bytes per line: each byte takes three
	 * characters, followed by a 16-character text column.
	 */
	private void dumpBytes( final String tag, final byte[] data )
	{
		if( dumpEnabled ) {
			Logger.verbose( tag, "Begin" );
			char[] str16 = new char[16 * 3];
			char[] strc16 = new char[16];
			
			for (int i = 0; i < str16.length; i++)
			{
				str16[i] = ' ';
			}
			for (int i = 0; i < strc16.length; i++)
			{
				strc16[i] = ' ';
			}
			
			boolean newline = false;
			for (int i = 0; i < data.length; )
			{
				// Converts a nibble to a hex digit: values 0 to 9 add 0x30 ('0' to '9'), and
				// values 10 to 15 add 0x37, so 10 becomes 0x41, 'A'.
				int val = (byte)(data[i] >> 4) & 0x0F;
				if (val <= 9)
				{
					str16[(i % 16) * 3 + 0] = (char)(val + 0x30);
				}
				else
				{
					str16[(i % 16) * 3 + 0] = (char)(val + 0x37);
				}
				
				val = data[i] & 0x0F;
				
				if (val <= 9)
				{
					str16[(i % 16) * 3 + 1] = (char)(val + 0x30);
				}
				else
				{
					str16[(i % 16) * 3 + 1] = (char)(val + 0x37);
				}
				
				str16[(i % 16) * 3 + 2] = ' ';

				if (data[i] >= 30)
				{
					strc16[i % 16] = (char)(data[i]);
				}
				else
				{
					strc16[i % 16] = '.';
				}

				i++;
				
				// Every 16th byte flushes the line and blanks both buffers; newline records
				// whether anything remains to print after the loop.
				if (i % 16 == 0)
				{
					Logger.verbose( tag, String.valueOf(str16) + String.valueOf(strc16) );
					for (int j = 0; j < str16.length; j++)
					{
						str16[j] = ' ';
					}
					for (int j = 0; j < strc16.length; j++)
					{
						strc16[j] = ' ';
					}
					newline = true;
				}
				else
				{
					newline = false;
				}
			}
			
			if (!newline)
			{
				Logger.verbose( tag, String.valueOf(str16) + String.valueOf(strc16) );
			}
			Logger.verbose( tag, "End" );
		}
	}

	/**
	 * lastSentPacket is set before sending, so even a failed send is the one that receivePacket
	 * will resend.
	 */
	private int sendPacket(byte[] packet)
	{
		int res = 0;
		
		try
		{
			Logger.debug(TAG, "\nSend");
			dumpBytes(TAG,packet);
			lastSentPacket = packet;
			res = connection.send( packet, 20000 );
			if (res != 0)
			{
				checkResult(res, 1);
			}
		}
		catch(BluetoothIoException e)
		{
			e.printStackTrace();
			res = 1;
			checkResult(res, 1);
		}
		return res;
	}
	
	/**
	 * Retries connectFirstUuid every two seconds while lastStatus is nonzero. The first five
	 * failures are logged and the sixth is rethrown. If lastStatus becomes 0, the attempt ends as
	 * a cancellation.
	 */
	private void openPort() throws UiException, CommandException {
		int retry = 0;
		while (lastStatus != 0) {
			try {
				Logger.debug(TAG, "OpenPort");
				connectFirstUuid();
				Logger.debug(TAG, "succeed in opening port");
				return;
			} catch (UiException e) {
				if( retry++ < 5 ) {
					e.printStackTrace();
				} else {
					throw e;
				}
			} catch ( Exception e ) {
				if( retry++ < 5 ) {
					e.printStackTrace();
				} else {
					throw e;
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		throw new ObexCancelException();
	}
	
	/**
	 * Responses shorter than 16 bytes never count as failures; otherwise any nonzero byte at index
	 * 14 or 15 does.
	 */
	private boolean hasErrorFlag(byte[] data)
	{
		// check no data & failure code exist.
		if (data.length >= 16 && 
			(data[14] != 0x00 || data[15] != 0x00))
		{
			return true;
		}
		return false;
	}

	/**
	 * @return
	 * 0: Success
	 * 1: InitConnection error occurs.
	 * 105: The response carries a failure code.
	 * Any other value is the error of a failed send or receive.
	 * @throws ObexCancelException when the connection is canceled
	 */
	private int initConnection() throws UiException, CommandException
	{			
		int res = 0;
		int maxTryCount = 5;
		int connectTryCount = 0;
		DataBuffer rdata = new DataBuffer();
		// The loop repeats only to reopen the port; the first pass that does not continue returns
		// its result.
		while (lastStatus != 0) {
			boolean needReOpen = true;
			res = receivePacket(rdata);
			// The connection is kept only when a response arrives with 0xc1 at index 3. Otherwise
			// the port is closed, reopened and tried again, up to five times, after which res is 1
			// and the sequence below is skipped.
			if (res == 0 && rdata.data != null && rdata.data.length >= 4)
			{

				if  (rdata.data[3] == (byte)0xc1)
				{
					needReOpen = false;
				}

			}
			if (needReOpen) {
				Logger.debug(TAG, "close port");
				closeAndNotify(false);
				try
				{
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				openPort();
				if (connectTryCount < maxTryCount)
				{
					connectTryCount++;
					continue;
				}
				res = 1;
			}
			
			// Each step runs only when the previous one returned 0. The ack, empty send and
			// receive triplets between steps ignore their own results.
			if (res == 0) {
				res = sendPacket(new byte[] { });
				if (res == 0) {
					res = sendPacket(new byte[] { });
					if (res == 0) {
						res = receivePacket(rdata);
						if (res == 0) {
							boolean hasError = hasErrorFlag(rdata.data);
							sendPacket(ackCommand);
							sendPacket(emptyCommand);
							receivePacket(rdata);
							if (hasError) {
								// 105 reports the failure code found by hasErrorFlag, even though
								// the following ack exchange was still done.
								res = 105;
							} else {
								res = sendPacket(new byte[] { });
								if (res == 0) {
									res = receivePacket(rdata);
									if (res == 0) {
										res = findDatabaseService( rdata.data );
										if(res == 0) {
											sendPacket(ackCommand);
											sendPacket(emptyCommand);
											receivePacket( rdata );

											res = sendPacket( framePacket(new byte[] { }) );

											if (res == 0) {
												res = receivePacket(rdata);
												if (res == 0) {
													sendPacket(ackCommand);
													sendPacket(emptyCommand);
													receivePacket(rdata);

													res = sendPacket( framePacket(new byte[] { }) );

													if (res == 0) {
														res = receivePacket(rdata);
														if (res == 0) {
															sendPacket(ackCommand);
															sendPacket(emptyCommand);
															receivePacket(rdata);

															res = sendPacket( framePacket(new byte[] { }) );

															if (res == 0) {
																res = receivePacket(rdata);
																if (res == 0) {
																	sendPacket(ackCommand);
																	sendPacket(emptyCommand);
																	receivePacket(rdata);

																	res = sendPacket( framePacket(new byte[] { }) );

																	if (res == 0) {
																		res = receivePacket(rdata);
																		if (res == 0) {
																			sendPacket(ackCommand);
																			sendPacket(emptyCommand);
																			
																			// Look up the module entry of the current session type
																			res = findModuleEntry(rdata.data);
																			
																			if (res == 0) {
																				receivePacket(rdata);
																				res = sendPacket( framePacket(new byte[] { }) );
																				if (res == 0) {
																					res = receivePacket(rdata);
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return res;
		}
		throw new ObexCancelException();
	}

  /**
   * Walks entries laid out as a length byte, a service id byte and a UTF-8 name of that length.
   * For example, 0x0F, 0x05 and then "Database Access" stores serviceId 5. Returns 1 when no name
   * matches.
   */
  private int findDatabaseService( byte[] data )
  {
	  int res = 1;
	  int dataPos = 0;
	while (data.length > dataPos)
	{
		int len = data[dataPos++] & 0xFF;
			  
		if (data.length > dataPos + len)
		{
			byte serviceId = data[dataPos++];
			String str = "";
			try {
				str = new String( data, dataPos, len, "UTF-8" );

				if(str.compareTo( "Database Access" ) == 0) {
					this.serviceId = serviceId;
					res = 0;
					break;
				}
			} catch (UnsupportedEncodingException e) {			
				e.printStackTrace();
			}
			
		}
		dataPos += len;
	}

	return res;
  }
	  
	private int findModuleEntry(byte[] data)
	{
		int res = 1;
		String str = "";
		int dataPos = 6;
		// sessionType values 0 to 3 choose the module name to match; any other value fails with 1.
		if (this.sessionType == 0) {
			str = "Address Book";
		} else if (1 == this.sessionType) {
			str = "Calendar";
		}
		else if (2 == this.sessionType)
		{
			str = "SMS Messages";
		}
		else if (3 == this.sessionType)
		{
			str = "Browser Bookmarks";
		}
		else {
			Logger.debug(TAG, "wrong module type: " + String.valueOf( this.sessionType ) );
			return res;
		}
	// Entries start at offset 6. Each has a 16-byte header, then a name of strLength bytes, then 2
	// more bytes. The id is at 0 and 1, the count at 7 and 8, and the name length at 13.
	while (data.length >= dataPos + 16)
	{
			
		byte[] modId = { data[dataPos + 0], data[dataPos + 1] };
		// The record count is little-endian; for example, 0x2C at offset 7 and 0x01 at offset 8
		// give 300.
		int modCount = ((data[dataPos + 8] << 8) & 0xFF00) | (data[dataPos + 7] & 0xFF);
		int strLength = data[dataPos + 13] & 0xFF;

		if (strLength > 0 && data.length >= dataPos + 16 + strLength)
		{
			String modeName = "";
			try {
				// The name's last byte is left out of the comparison, so a strLength of 9 compares
				// 8 bytes.
				modeName = new String( data, dataPos + 16, strLength - 1, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (0 == modeName.compareTo(str))
			{
				moduleEntryId[0] = modId[0];
				moduleEntryId[1] = modId[1];
				this.recordCount = modCount;
				// RIMParser gets the id bytes in swapped order, byte 1 first.
				RIMParser.setModuleEntryId( modId[ 1 ], modId[ 0 ] );
				res = 0;
				break;	
			}
		}
		dataPos += 16 + strLength + 2;
	  }
	  return res;		
	}
	
	/**
	 * Returns a receive error as is, and 4 on cancellation. After each record is acknowledged,
	 * lastStatus 0 sends endCommand, drains one response and then cancels.
	 */
	private int readPhoneData()
	{
		int res = 0;
		
		try{					
			DataBuffer data = new DataBuffer();
			// Get Sync Data
			res = sendPacket(framePacket(new byte[]{0x40, serviceId, 0x00, 0x03, (byte)0x4f, moduleEntryId[0], moduleEntryId[1], 0x00, 0x00}));
			if (res == 0) {
				
				boolean done = false;
				for (int i = 0; i<this.recordCount; i++) {
					res = receivePacket(data);
					if (res != 0) {
						return res;
					}
					sendPacket(ackCommand);
					if (lastStatus == 0) {
						sendPacket(endCommand);
						done = true;
						break;
					}
					sendPacket(emptyCommand);

					ParseThread.addByteItem(data.data);
					// Progress runs from 8 to 70; for example, with 4 records the first gives
					// 1*62/4+8 = 23 and the last gives 70.
					this.reportProgress( ( i + 1 ) * 62 / this.recordCount + 8 );
				}
				
				// Consumes the response that follows the last record; its result is ignored.
				receivePacket(data);

				if( done ) {
					throw new ObexCancelException();
				}
			}
		}
		catch( ObexCancelException cancel ) {
			cancel.printStackTrace();
			res = 4;
		}
		return res;
	}

	/**
	 * Two framed exchanges followed by an ack exchange; returns the first nonzero result.
	 */
	private int disconnectRim()
	{
		int res = 0;
		
		DataBuffer rdata = new DataBuffer();
		res = sendPacket(framePacket(new byte[] { }));
		if (res == 0) {
			res = receivePacket(rdata);
			if (res == 0) {
				res = sendPacket(framePacket(new byte[] { }));
				if (res == 0) {
					res = receivePacket(rdata);
					if (res == 0) {
						sendPacket(ackCommand);
						sendPacket(emptyCommand);
						receivePacket(rdata);
					}
				}
			}
		}
		
		return res;
	}

	/**
	 * Processes one byte of a reflected CRC-16, shifting right and applying polynomial 0x8408 when
	 * the dropped bit is 1.
	 */
	int crcUpdate( int crcAcc, byte data )
	{
		int i, v, xor_flag;

		v = crcAcc ^ (data & 0xFF);
		for ( i = 0; i < 8; i++ )
		{
			xor_flag = v & 0x01;
			v = v >> 1;
			if ( 1 == xor_flag )
			{
				v = v ^ 0x8408;
			}
		}

		return v;
	}

	/**
	 * Covers only the first len bytes, starting from 0xAE9E.
	 */
	int computeCrc( byte[] buffer, int len )
	{
		int crc = 0xAE9E;

		for ( int i = 0; i < len; i++ )
		{
			crc = crcUpdate( crc, buffer[ i ] );
		}

		// XOR with 07F0h.
		return crc ^ 0x07F0;
	}
	
	protected void installFrameChecker()
	{
		connection.setResponseChecker( new RimFrameChecker( this ) );
	}
	
	// Write the CRC into the last two bytes, add d9 ae fb at start and bf ea 9d at end
	byte[] framePacket(byte[] buffer)
	{
		// The CRC covers all but the last two bytes and is stored in them low byte first, so
		// callers must reserve those two bytes. The result is six bytes longer than the input.
		int crc = computeCrc(buffer, buffer.length - 2);
		buffer[buffer.length - 2] = (byte)(crc & 0xFF);
		buffer[buffer.length - 1] = (byte)((crc >> 8) & 0xFF);

		byte[] buff2 = new byte[buffer.length + 3 + 3];
		buff2[0] = (byte)0xd9;
		buff2[1] = (byte)0xae;
		buff2[2] = (byte)0xfb;

		System.arraycopy(buffer, 0, buff2, 3, buffer.length);

		buff2[3 + buffer.length + 0] = (byte)0xbf;
		buff2[3 + buffer.length + 1] = (byte)0xea;
		buff2[3 + buffer.length + 2] = (byte)0x9d;

		return buff2;
	}	
	
	/**
	 * Entry point of the session. A UiException sets uiError and result 103, a cancellation gives
	 * 4, and any other exception gives 1. The port is closed on every path, and the disconnect
	 * result never changes resultCode.
	 */
	@Override
	protected void onBeforeRead()
	{
		Logger.verbose(TAG, "enter DoComm");
		// Starts at 1 so that a failure before the handshake reports an error.
		this.resultCode = 1;
		try {
			if (lastStatus == 0) {
				throw new ObexCancelException();
			}
			
			openPort();
			this.installFrameChecker();

			if( this.isStopped() ) {
				throw new ObexCancelException();
			}

			this.resultCode = 0;
			int res = 0;
			Logger.debug(TAG, "begin to initialize rim connection");
			this.resultCode = res = initConnection();
			Logger.debug(TAG, "res = " + String.valueOf(res));
			if (res == 0) {
				Logger.debug(TAG, "begin to read phone data");
				this.resultCode = res = readPhoneData();
				Logger.debug(TAG, "res = " + String.valueOf(res));
			}
			
			if (res == 0) {
				Logger.debug(TAG, "begin to disconnect rim connection");
				res = disconnectRim();
				Logger.debug(TAG, "res = " + String.valueOf(res));
			}
		} catch (UiException e) {
			uiError = true;
			logError(1);				
			this.resultCode = 103;
		} catch (ObexCancelException e) {
			Logger.verbose(TAG, "Cancel Msg!!!");
			this.resultCode = 4;
		} catch (Exception e) {			
			e.printStackTrace();
			logError(1);				
			this.resultCode = 1;
		}
		Logger.verbose(TAG, "Close port");
		closeAndNotify(false);
		Logger.debug(TAG, "ThreadErrorCode = " + String.valueOf(this.resultCode));
		Logger.verbose(TAG, "exit DoComm");
	}
}
