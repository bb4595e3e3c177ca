/*
 * Runs one SyncML session with a phone using MotProtocol framing. onBeforeRead sets up the
 * protocol, connects, puts the modem in sync mode with AT commands and answers the phone's connect
 * frame. After that, readResponse gathers each incoming message, ParseSyncML builds the reply and
 * exchangeSyncMl sends it out, until IsSyncMLFinished is true. Each receive ends according to the
 * response checker last set on the connection, so every stage installs its own checker before
 * reading.
 */
package com.quanonix;

import com.quanonix.bluetooth.BluetoothIoException;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.protocol.MotProtocol;

public class SyncMLMOTReadThread extends ReadThread {
	
	protected MotProtocol protocol = null;
	
	public SyncMLMOTReadThread (SyncSession session){
		super(session);
	}
	
	// call at that point we start to read data from phone after connection is established
	protected void shouldShowProgress() {		
		// Swaps in the frame-length checker; with bytes 1 and 2 of 0x01 and 0x05 the length is (1
		// << 8) | 5 = 261, so a receive ends once 261 bytes are buffered.
		connection.setResponseChecker(new MotFrameLengthFilter(this));
	}
	
	/**
	 * Each round first receives and parses the phone's frame, then sends the next outgoing packet;
	 * any nonzero status, failed parse or null packet throws SyncMLException.
	 */
	void exchangeSyncMl(byte[] syncData) throws
	SyncMLException, BluetoothIoException {
		byte[] obexData;
		DataBuffer dataBuffer = new DataBuffer();
		int ret;
		this.protocol.setOutgoingData(syncData);
		do {
			ret = connection.receive(dataBuffer, 20000);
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
			ret = connection.send(obexData, 20000);
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}			
		} while (!this.protocol.IsObexFinished());
	}
	
	@Override
	protected void onBeforeRead() {
		int ret = 1;
		byte[] result = null;
		try {
			// The protocol gets its context and session type before setPolicy(). A policy failure aborts
			// before any connection is made.
			this.protocol = createProtocol();
			this.protocol.setActivity(context);
			this.protocol.setSessionType(sessionType);  // check whether it is DM session or SyncML session
			if (!this.protocol.setPolicy(serviceName)) {
				throw new SyncMLException();
			}
			// Order matters: the link must be up before the AT commands, and the frame checker
			// must replace the AT checker before the connect frame is read.
			connectFirstUuid();
			initModem();
			shouldShowProgress();
			DataBuffer dataBuffer = new DataBuffer();
			ret = connection.receive(dataBuffer, 20000);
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
			int status = connection.send(result, 20000);
			checkResult(status, 1);
			if (status != 0) {
				throw new SyncMLException();
			}
			// read response
			byte[] response = null;
			// Each pass reads one complete incoming message, builds the reply with ParseSyncML and
			// sends it; a null reply aborts with SyncMLException.
			do {
				response = readResponse();
				result = this.protocol.ParseSyncML(response);
				if (result == null) {
					throw new SyncMLException();
				}
				//data exchanged in OBEX frame
				exchangeSyncMl(result);
			} while (!this.protocol.IsSyncMLFinished());
		} catch (UiException e) {			
			// UI errors map to resultCode 103, which also skips finishSession below.
			uiError = true;
			logError(1);
			resultCode = 103;
		} catch (Exception e) {			
			e.printStackTrace();
			logError(1);			
			// Any other failure, SyncMLException included, sets resultCode 1 and still attempts
			// finishSession.
			resultCode = 1;
		}
		if(resultCode != 103)
		try {
			finishSession();
		} catch (SyncMLException e) {			
			e.printStackTrace();
		} 
		closeAndNotify(false);
	} 
	
	/**
	 * Sends three AT commands in order, each with a 1000 send and 2000 receive timeout, reusing
	 * one buffer; the init checker ends each read at OK or CONNECT.
	 */
	protected void initModem() throws CommandException {
		connection.setResponseChecker(new MotInitReplyFilter(this));
	
		//set synchronization
		DataBuffer dataBuffer = new DataBuffer();
		// send AT command
		String at = "AT\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);

		// send ATE0 command
		String at0x1d2 = "ATE0\r";		
		sendData(at0x1d2.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	
		// Send 	AT+MSYNC	
		at = "AT+MSYNC\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	
	}
	
	/**
	 * Called only from finishSession after the disconnect ack; sends four AT commands under the
	 * reset checker and passes each reply to parseModemReply.
	 */
	protected void resetModem() throws CommandException {
		connection.setResponseChecker(new MotResetReplyFilter(this));	
		DataBuffer dataBuffer = new DataBuffer();
	
		// send AT command
		String at = "AT\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	
		// send ATE0V1&D2 command
		String at0v1d2 = "ATE0V1&D2\r";		
		sendData(at0v1d2.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	
		// send AT command
		at = "AT\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	
		// Send 	ATS0=0
		at = "ATS0=0\r";
		sendData(at.getBytes(), 1000);
		recvData(dataBuffer, 2000);
		protocol.parseModemReply(dataBuffer.data);
	}
	
	protected MotProtocol createProtocol() {
		return new MotProtocol();
	}
	
	/**
	 * resetIncoming clears earlier incoming state, then every received packet is parsed and
	 * acknowledged, 0x20 once IsObexFinished is true and 0x10 before that; getResult supplies the
	 * returned bytes.
	 */
	byte[] readResponse() throws
	SyncMLException, BluetoothIoException {
		this.protocol.resetIncoming();
		DataBuffer dataBuffer = new DataBuffer();
		int ret;
		do {
			ret = connection.receive(dataBuffer, 20000);			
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
			
			ret = connection.send(ack, 20000);
			checkResult(ret, 1);
			if (ret != 0) {
				throw new SyncMLException();
			}
		} while (!this.protocol.IsObexFinished());
		return this.protocol.getResult();
	}
	
	/**
	 * The receive status is ignored and only parseDisconnect decides; a recognised disconnect is
	 * acknowledged with 0x20 and the modem reset, while a null or empty ack returns without
	 * either. Any exception becomes SyncMLException.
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
				resetModem();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncMLException();
		}
	}

}
