/*
 * Runs a SyncML session with SamProtocol framing, following the same stages as SyncMLMOTReadThread
 * but going through sendData and recvData. Before the connect frame is read, it sends the AT
 * command that createProtocol chose from sessionType. Every receive loop first checks lastStatus
 * and throws ObexCancelException when it is 0, so the session can stop between frames. An empty
 * incoming message ends the loop and skips the disconnect handshake.
 */
package com.quanonix;

import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.protocol.SamProtocol;
import com.quanonix.log.Logger;

public class SyncMLSAMReadThread extends ReadThread {

	private final String TAG = "SyncMLSAMReadThread";
	protected SamProtocol protocol = null;
	/**
	 * Set by createProtocol and sent right after initModem; stays as initialised if sessionType is
	 * neither 0 nor 1.
	 */
	protected String command = "";
	
	public SyncMLSAMReadThread(SyncSession session){
		super(session);
	}
	
	// call at that point we start to read data from phone after connection is established
	protected void shouldShowProgress() {		
		connection.setResponseChecker(new SamFrameLengthFilter(this));
	}
	
	/**
	 * Same send loop as in SyncMLMOTReadThread, but each round checks lastStatus before waiting
	 * for the phone's frame.
	 */
	void exchangeSyncMl(byte[] syncData) throws CommandException{
		byte[] obexData;
		DataBuffer dataBuffer = new DataBuffer();
		int ret;
		this.protocol.setOutgoingData(syncData);
		do {
			if (lastStatus == 0) {
				throw new ObexCancelException();
			}
			ret = recvData(dataBuffer, 20000);
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}
			if (!this.protocol.parseOutgoingReply(dataBuffer.data)) {
				throw new SyncMLException();
			}	
			obexData = this.protocol.nextOutgoingPacket();
			if (obexData == null) {
				throw new SyncMLException();
			}
			ret = sendData(obexData, 20000);			
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}	
		} while (!this.protocol.IsObexFinished());
	}
	
	@Override
	protected void onBeforeRead() {
		int ret = 1;
		// set when the phone returns no data; the session is then not finished
		boolean emptyResponse = false;
		byte[] result = null;
		try {
			// createProtocol must run first because it also sets command, which is sent below.
			this.protocol = createProtocol();
			this.protocol.setActivity(context);
			this.protocol.setSessionType(sessionType);  // check whether it is DM session or SyncML session
			if (!this.protocol.setPolicy(serviceName)) {
				throw new SyncMLException();
			}
			connectFirstUuid();
			initModem();
			shouldShowProgress();
			DataBuffer dataBuffer = new DataBuffer();
			sendData(command.getBytes(), 1000);
			ret = recvData(dataBuffer, 20000);
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}
			handler.sendMessage(handler.obtainMessage(406, 16, 0));
			
			if (!this.protocol.parseConnect(dataBuffer.data)) {
				throw new SyncMLException();
			}			
			result = this.protocol.buildConnectReply();
			if (result == null || result.length == 0) {
				throw new SyncMLException();
			}
			int status = sendData(result, 20000);
			checkResult(status, 1);
			if (status != 0) {
				throw new SyncMLException();
			}
			// read response
			byte[] response = null;
			do {
				if (lastStatus == 0) {
					throw new ObexCancelException();
				}
				// A null or empty message ends the exchange before ParseSyncML; emptyResponse then
				// skips finishSession.
				response = readResponse();
				if (response == null || response.length == 0) 
				{
					emptyResponse = true;
					break;
				}
				result = this.protocol.ParseSyncML(response);
				if (result == null) {
					throw new SyncMLException();
				}
				//data exchanged in OBEX frame
				exchangeSyncMl(result);
			} while (!this.protocol.IsSyncMLFinished());
		} catch (UiException e) {			
			uiError = true;
			logError(1);
			resultCode = 103;
		} catch (Exception e) {			
			e.printStackTrace();
			logError(1);			
			resultCode = 1;
		}
		// finishSession runs only when resultCode is not 103 and the last message was not empty.
		if(resultCode != 103 && !emptyResponse)
		try {
			finishSession();
		} catch (SyncMLException e) {			
			e.printStackTrace();
		} 
		closeAndNotify(false);		
	} 
	
	/**
	 * Sends three AT commands under the init checker; each reply is read into the shared buffer
	 * but not passed to the protocol.
	 */
	protected void initModem() throws CommandException {
		connection.setResponseChecker(new SamInitReplyFilter(this));
		DataBuffer dataBuffer = new DataBuffer();
		// send AT command
		String at = "AT\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);

		// send ATE0 command
		String ate0 = "ATE0\r";		
		sendData(ate0.getBytes(), 1000);
		recvData(dataBuffer, 2000);
	
		// Send 	AT+SYNCML=FDN	
		at = "AT+SYNCML=FDN\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
	
	}
	
	/**
	 * Chooses command from sessionType: 0 gives the 1081 variant, 1 the 1082 variant, and any
	 * other value only logs a critical message; a SamProtocol is returned in every case.
	 */
	protected SamProtocol createProtocol() {
		if(sessionType == 0)
		{
			command = "AT+SYNCML=1081\r";
		}
		else if(sessionType == 1)
		{
			command = "AT+SYNCML=1082\r";
		}
		else
		{
			Logger.critical(TAG, "Not Support Module!!");
		}
		return new SamProtocol();
	}
	
	/**
	 * Gathers one incoming message, acknowledging each packet with 0x20 once IsObexFinished is
	 * true and 0x10 before; lastStatus is checked before every receive.
	 */
	byte[] readResponse() throws
	CommandException{
		this.protocol.resetIncoming();
		DataBuffer dataBuffer = new DataBuffer();
		int ret;
		do {
			if (lastStatus == 0) {
				throw new ObexCancelException();
			}
			ret = recvData(dataBuffer, 20000);			
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}
			if (!this.protocol.parseIncomingPacket(dataBuffer.data)) {
				throw new SyncMLException();
			}		
			
			//sending out ACK
			byte ack[] = this.protocol.IsObexFinished() ? this.protocol.buildAck((byte)(0x20)) :this.protocol.buildAck((byte)(0x10)); 
			if (ack == null || ack.length == 0) {
				throw new SyncMLException();
			}
			ret = sendData(ack, 20000);
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}
		} while (!this.protocol.IsObexFinished());
		return this.protocol.getResult();
	}
	
	/**
	 * Reads one frame without checking its status and acknowledges a recognised disconnect with
	 * 0x20; no modem reset follows, and any exception becomes SyncMLException.
	 */
	void finishSession() throws SyncMLException {
		byte[] result = null;
		DataBuffer dataBuffer = new DataBuffer();
		try {
			connection.receive(dataBuffer, 20000);
			if (this.protocol.parseDisconnect(dataBuffer.data)) {
				result = this.protocol.buildAck((byte) 0x20);
				if (result == null || result.length == 0) {
					return;
				} 
				connection.send(result, 20000);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncMLException();
		}
	}

}
