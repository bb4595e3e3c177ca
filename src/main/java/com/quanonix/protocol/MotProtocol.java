package com.quanonix.protocol;

import com.quanonix.log.Logger;
import com.quanonix.obex.BodyHeader;
import com.quanonix.obex.ObexRequestBuilder;
import com.quanonix.syncml.SyncML_NOK;
import com.quanonix.xmlbuild.XmlCDATA;

import java.util.Arrays;

/**
 * The OBEX server side of a SyncML session that the phone opens once AT commands have switched it
 * to sync: the phone CONNECTs, PUTs each SyncML message (WBXML) in packets and GETs the answer,
 * which SyncML_NOK's parser builds; the answer goes out in packets no larger than the phone takes.
 */
public class MotProtocol extends SyncML_NOK {
	private static final String TAG = "MotProtocol";
	/** The module being read (0 contacts, 1 calendar). */
	protected int sessionType = 0;

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public void parseModemReply(byte[] reply) {
		Logger.debug(TAG, "modem: " + new String(reply).trim());
	}

	/** The phone's CONNECT: its maximum packet size and Target are kept for the reply. */
	public boolean parseConnect(byte[] packet) {
		XmlCDATA.LogBinData("parseConnect", packet);
		return packet[0] == (byte) 0x80 && m_ObexConPkg.parseResponse(packet);
	}

	/** Success, this side's maximum packet size, a Connection-Id and the phone's Target as Who. */
	public byte[] buildConnectReply() {
		ObexRequestBuilder reply = new ObexRequestBuilder();
		reply.setOpcode((byte) 0x20);
		reply.setMaxPacketSize(max_obex_pkg_size);
		reply.addHeader((byte) 0xCB, 1);
		BodyHeader target = (BodyHeader) m_ObexConPkg.getHeader((byte) 0x46);
		if (target != null) {
			reply.addHeader((byte) 0x4A, target.getData());
		}
		return reply.toBytes(true);
	}

	/** A reply without headers: 0x10 Continue, 0x20 Success (the final bit is set). */
	public byte[] buildAck(byte code) {
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode(code);
		return m_ObexPkg.toBytes(0, true);
	}

	/** Starts a new incoming message; getResult then gives its bodies joined. */
	public void resetIncoming() {
		m_Buffer.clear();
		m_bObexFinished = false;
	}

	/** One PUT packet of the phone's message; the final one (0x82) ends the message. */
	public boolean parseIncomingPacket(byte[] packet) {
		XmlCDATA.LogBinData("parseIncomingPacket", packet);
		if ((packet[0] & 0x7F) != 0x02 || !m_ObexPkg.parse(packet, 0)) {
			return false;
		}
		for (byte id : new byte[] { 0x48, 0x49 }) {
			BodyHeader body = (BodyHeader) m_ObexPkg.getHeader(id);
			if (body != null) {
				m_Buffer.add(body.getData());
			}
		}
		m_bObexFinished = packet[0] == (byte) 0x82;
		return true;
	}

	/** The message to send in answer to the phone's GETs. */
	public void setOutgoingData(byte[] data) {
		objToPut = data;
		objToPutIndex = 0;
		m_bObexFinished = false;
	}

	/** One GET packet of the phone. */
	public boolean parseOutgoingReply(byte[] packet) {
		XmlCDATA.LogBinData("parseOutgoingReply", packet);
		return (packet[0] & 0x7F) == 0x03 && m_ObexPkg.parse(packet, 0);
	}

	/** The next part of the message: Continue with a Body, or Success with the End-of-Body. */
	public byte[] nextOutgoingPacket() {
		int room = Math.min(m_ObexConPkg.getMaxPacketSize(), max_obex_pkg_size) - 6;
		int end = Math.min(objToPut.length, objToPutIndex + room);
		byte[] part = Arrays.copyOfRange(objToPut, objToPutIndex, end);
		objToPutIndex = end;
		m_bObexFinished = end == objToPut.length;
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode(m_bObexFinished ? (byte) 0x20 : (byte) 0x10);
		m_ObexPkg.addHeader(m_bObexFinished ? (byte) 0x49 : (byte) 0x48, part);
		return m_ObexPkg.toBytes(0, true);
	}

	public boolean parseDisconnect(byte[] packet) {
		return packet[0] == (byte) 0x81 && m_ObexPkg.parse(packet, 0);
	}
}
