package com.quanonix.bluetooth;

import static com.quanonix.bluetooth.OldPhone.packet;

import com.quanonix.wbxml.ConvertWBXML;
import com.quanonix.wbxml.ConvertXML;
import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for a phone that syncs over SyncML, as an OldPhone responder (its DUN port is VxxPhone's):
 * its SyncML client service is the OBEX server of the app's session. The app
 * CONNECTs (Target SYNCML-SYNC), PUTs the server-alerted notification, whose server URI
 * ("Contacts" or "Calendar") picks the phone's database, then GETs the phone's messages and PUTs
 * its replies: the phone alerts a two-way sync, sends its database as a Sync of Adds (with
 * NumberOfChanges), then the statuses of the app's Sync; each message is encoded with the app's
 * own ConvertXML. A request packet may arrive in pieces; it is answered once whole.
 */
public class SyncMLPhone implements Function<byte[], byte[]> {
    public static final UUID SYNCML_CLIENT = UUID.fromString("00000002-0000-1000-8000-0002EE000002");
    /** The phone's largest OBEX packet: the app's replies come in several PUT packets. */
    private static final int MAX_PACKET = 256;

    private final String[] vcards;
    private final String[] vcalendars;
    /** The app's messages, decoded, in order. */
    public final List<XmlDoc> received = new ArrayList<>();

    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private String database;
    private int sent;
    private byte[] outgoing;
    private int outgoingPos;

    private SyncMLPhone(String[] vcards, String[] vcalendars) {
        this.vcards = vcards;
        this.vcalendars = vcalendars;
    }

    /** A phone holding these contacts (vCards) and events (vCalendars). */
    public static SyncMLPhone client(String[] vcards, String... vcalendars) {
        return new SyncMLPhone(vcards, vcalendars);
    }

    @Override
    public synchronized byte[] apply(byte[] part) {
        request.write(part, 0, part.length);
        byte[] packet = request.toByteArray();
        if (packet.length < 3 || packet.length < (((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF))) {
            return null;
        }
        request.reset();
        switch (packet[0] & 0x7F) {
        case 0x00: // CONNECT: a new session
            database = null;
            sent = 0;
            outgoing = null;
            message.reset();
            return packet(0xA0, new byte[] {0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET}, new byte[] {(byte) 0xCB, 0, 0, 0, 1},
                    packet(0x4A, "SYNCML-SYNC".getBytes()));
        case 0x02: // PUT: the notification, or (part of) the app's message
            byte[] type = value(packet, 0x42);
            message.write(body(packet), 0, body(packet).length);
            if (new String(type).endsWith("notification")) {
                byte[] san = message.toByteArray();
                int uri = 16 + 5 + 2 + 1 + san[23] + 1 + 4;
                database = new String(san, uri + 1, san[uri], StandardCharsets.US_ASCII);
                message.reset();
            } else if ((packet[0] & 0x80) == 0) {
                return packet(0x90);
            } else {
                received.add(new ConvertWBXML().ConvertToXmlDoc(message.toByteArray()));
                message.reset();
            }
            return packet(0xA0);
        case 0x03: // GET: (the next part of) the phone's next message
            if (outgoing == null) {
                outgoing = new ConvertXML().ConvertXmlDoc2WBXML(nextMessage());
                outgoingPos = 0;
            }
            int room = MAX_PACKET - 6;
            byte[] chunk = Arrays.copyOfRange(outgoing, outgoingPos, Math.min(outgoing.length, outgoingPos + room));
            outgoingPos += chunk.length;
            if (outgoingPos < outgoing.length) {
                return packet(0x90, packet(0x48, chunk));
            }
            outgoing = null;
            return packet(0xA0, packet(0x49, chunk));
        default: // DISCONNECT
            return packet(0xA0);
        }
    }

    /** Alert, then the database as Adds, then the statuses of the app's Sync. */
    private XmlDoc nextMessage() {
        sent++;
        boolean contacts = "Contacts".equals(database);
        String phoneDb = contacts ? "./C/Contacts.cdb" : "./C/Calendar";
        XmlDoc doc = new XmlDoc();
        doc.addDocType("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
        XmlElement root = new XmlElement("SyncML");
        root.addAttr("xmlns", "syncml:SYNCML1.2");
        doc.setRootElement(root);
        XmlElement hdr = el(root, "SyncHdr", null);
        el(hdr, "VerDTD", "1.2");
        el(hdr, "VerProto", "SyncML/1.2");
        el(hdr, "SessionID", "1");
        el(hdr, "MsgID", Integer.toString(sent));
        el(el(hdr, "Target", null), "LocURI", "Quanonix");
        el(el(hdr, "Source", null), "LocURI", "IMEI:004401234567890");
        XmlElement body = el(root, "SyncBody", null);
        if (sent == 1) {
            XmlElement alert = el(body, "Alert", null);
            el(alert, "CmdID", "1");
            el(alert, "Data", "200");
            XmlElement item = el(alert, "Item", null);
            el(el(item, "Target", null), "LocURI", database);
            el(el(item, "Source", null), "LocURI", phoneDb);
            XmlElement anchor = el(el(item, "Meta", null), "Anchor", null);
            anchor.addAttr("xmlns", "syncml:metinf");
            el(anchor, "Last", "0");
            el(anchor, "Next", "1");
        } else if (sent == 2) {
            String[] objects = contacts ? vcards : vcalendars;
            XmlElement sync = el(body, "Sync", null);
            el(sync, "CmdID", "1");
            el(el(sync, "Target", null), "LocURI", database);
            el(el(sync, "Source", null), "LocURI", phoneDb);
            el(sync, "NumberOfChanges", Integer.toString(objects.length));
            for (int i = 0; i < objects.length; i++) {
                XmlElement add = el(sync, "Add", null);
                el(add, "CmdID", Integer.toString(i + 2));
                XmlElement item = el(add, "Item", null);
                el(el(item, "Source", null), "LocURI", Integer.toString(i + 1));
                el(el(item, "Meta", null), "Type", contacts ? "text/x-vcard" : "text/x-vcalendar").addAttr("xmlns", "syncml:metinf");
                el(item, "Data", null).setCDATAValue(objects[i]);
            }
        } else {
            XmlElement status = el(body, "Status", null);
            el(status, "CmdID", "1");
            el(status, "MsgRef", "2");
            el(status, "CmdRef", "1");
            el(status, "Cmd", "Sync");
            el(status, "Data", "200");
        }
        el(body, "Final", null);
        return doc;
    }

    private static XmlElement el(XmlElement parent, String name, String value) {
        XmlElement child = value == null ? new XmlElement(name) : new XmlElement(name, value);
        child.setParentElement(parent);
        parent.addElement(child);
        return child;
    }

    /** The value of the packet's first header with this id (empty when absent). */
    private static byte[] value(byte[] packet, int id) {
        for (int pos = 3; pos < packet.length; ) {
            int hi = packet[pos] & 0xFF;
            int length = (hi & 0xC0) == 0xC0 ? 5 : (hi & 0xC0) == 0x80 ? 2 : ((packet[pos + 1] & 0xFF) << 8) | (packet[pos + 2] & 0xFF);
            if (hi == id) {
                return Arrays.copyOfRange(packet, pos + 3, pos + length);
            }
            pos += length;
        }
        return new byte[0];
    }

    private static byte[] body(byte[] packet) {
        byte[] body = value(packet, 0x48);
        return body.length > 0 ? body : value(packet, 0x49);
    }
}
