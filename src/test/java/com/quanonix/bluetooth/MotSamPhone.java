package com.quanonix.bluetooth;

import static com.quanonix.bluetooth.OldPhone.packet;

import com.quanonix.wbxml.ConvertXML;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A Motorola or Samsung phone in SyncML mode, behind OldPhone: AT+GMM answered on DUN; on the
 * serial port the reader's AT commands, then the phone is the SyncML client. It CONNECTs (unasked
 * after AT+MSYNC's OK, or as the answer to AT+SYNCML=108x), PUTs each message (WBXML made by the
 * app's own ConvertXML) and GETs the app's answer, then DISCONNECTs. Its messages: an Alert for
 * the contacts, a Sync with one Add per vCard it holds, the statuses that end the session.
 */
public class MotSamPhone implements OldPhone.Talker {
    private static final String HEAD = "<!DOCTYPE SyncML PUBLIC \"-//SYNCML//DTD_SyncML_1.1//EN\" \"x\">"
            + "<SyncML xmlns=\"syncml:SYNCML1.1\"><SyncHdr><VerDTD>1.1</VerDTD><VerProto>SyncML/1.1</VerProto>"
            + "<SessionID>1</SessionID><MsgID>%d</MsgID><Target><LocURI>PC</LocURI></Target>"
            + "<Source><LocURI>IMEI:3520</LocURI></Source></SyncHdr><SyncBody>";
    private static final String STATUS = "<Status><CmdID>1</CmdID><MsgRef>%d</MsgRef><CmdRef>0</CmdRef>"
            + "<Cmd>SyncHdr</Cmd><Data>200</Data></Status>";
    private static final String DATABASES = "<Target><LocURI>./contacts</LocURI></Target><Source><LocURI>./Contacts</LocURI></Source>";
    private static final byte[] TYPE = packet(0x42, "application/vnd.syncml+wbxml\0".getBytes());

    private final List<byte[]> messages = new ArrayList<>();
    private final ByteArrayOutputStream answer = new ByteArrayOutputStream();
    private byte[] connectionId;
    private byte[] message;
    private int sent;
    private boolean disconnecting;
    private byte[] unasked;

    public MotSamPhone(String... vCards) {
        StringBuilder adds = new StringBuilder();
        for (int i = 0; i < vCards.length; i++) {
            adds.append("<Add><CmdID>").append(i + 3).append("</CmdID><Item><Source><LocURI>").append(i + 1)
                    .append("</LocURI></Source><Meta><Type xmlns=\"syncml:metinf\">text/x-vcard</Type></Meta><Data><![CDATA[")
                    .append(vCards[i]).append("]]></Data></Item></Add>");
        }
        message(1, "<Alert><CmdID>1</CmdID><Data>201</Data><Item>" + DATABASES
                + "<Meta><Anchor xmlns=\"syncml:metinf\"><Last>0</Last><Next>1</Next></Anchor></Meta></Item></Alert>");
        message(2, String.format(STATUS, 1) + "<Sync><CmdID>2</CmdID>" + DATABASES + "<NumberOfChanges>" + vCards.length
                + "</NumberOfChanges>" + adds + "</Sync>");
        message(3, String.format(STATUS, 2));
    }

    /** The phone nearby: AT+GMM answered on DUN with this model, this session on the serial port. */
    public static void offer(String model, MotSamPhone phone) {
        OldPhone.services.clear();
        OldPhone.services.put(UUID.fromString(BluetoothConfig.WHITELIST_ENTRY), VxxPhone.dun(model));
        OldPhone.services.put(OldPhone.SERIAL_PORT, phone);
    }

    @Override
    public byte[] apply(byte[] request) {
        String text = new String(request, StandardCharsets.ISO_8859_1);
        if (text.startsWith("AT+SYNCML=108")) {
            return connect();
        } else if (text.startsWith("AT")) {
            unasked = text.equals("AT+MSYNC\r") ? connect() : null;
            return "\r\nOK\r\n".getBytes();
        } else if (disconnecting) { // the app's reply to DISCONNECT, with the Motorola's next AT command after it
            return request.length > 3 ? apply(Arrays.copyOfRange(request, 3, request.length)) : null;
        } else if (connectionId == null) {
            connectionId = Arrays.copyOfRange(request, 7, 12); // the reply's Connection-Id header
            return nextMessage();
        } else if (message != null) {
            if (sent < message.length) {
                return nextPut();
            }
            message = null;
            answer.reset();
            return packet(0x83, connectionId, TYPE);
        }
        answer.write(request, 6, request.length - 6); // the answer's one Body or End-of-Body
        return request[0] == (byte) 0x90 ? packet(0x83, connectionId) : nextMessage();
    }

    @Override
    public byte[] unasked() {
        byte[] first = unasked;
        unasked = null;
        return first;
    }

    private void message(int id, String body) {
        messages.add(new ConvertXML().ConvertToWBXML(String.format(HEAD, id) + body + "<Final/></SyncBody></SyncML>"));
    }

    /** CONNECT to the SyncML server, this phone taking packets of at most 512 bytes. */
    private static byte[] connect() {
        return packet(0x80, new byte[] {0x10, 0, 0x02, 0x00}, packet(0x46, "SYNCML-SYNC".getBytes()));
    }

    private byte[] nextMessage() {
        if (messages.isEmpty()) {
            disconnecting = true;
            return packet(0x81, connectionId);
        }
        message = messages.remove(0);
        sent = 0;
        return nextPut();
    }

    private byte[] nextPut() {
        int end = Math.min(message.length, sent + 400);
        byte[] part = Arrays.copyOfRange(message, sent, end);
        boolean first = sent == 0;
        sent = end;
        boolean last = end == message.length;
        return packet(last ? 0x82 : 0x02, connectionId, first ? TYPE : new byte[0], packet(last ? 0x49 : 0x48, part));
    }
}
