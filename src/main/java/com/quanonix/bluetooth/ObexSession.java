/*
 * Builds OBEX request packets and parses the matching responses for a session that connects, reads
 * the "x-obex/capability" object in one or more parts, and disconnects; sending the bytes is left
 * to the caller. connectPacket keeps the parsed connect response, and its connection id header
 * (0xCB) is copied into later requests, so handleConnectResponse must succeed before
 * buildCapabilityRequest or buildDisconnectRequest. For the GET exchange, buildCapabilityRequest
 * prepares packet, then buildGetObjectRequest and handleGetObjectResponse alternate until
 * isSuccess, and assembleObjectData joins the stored body parts.
 */
package com.quanonix.bluetooth;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.quanonix.util.PacketLogger;
import com.quanonix.obex.BodyHeader;
import com.quanonix.obex.ConnectionIdHeader;
import com.quanonix.obex.ObexPacketCodec;
import com.quanonix.obex.ObexRequestBuilder;
import com.quanonix.wbxml.ConvertXML;

public class ObexSession {
    
    private final String capabilityType = "x-obex/capability";
    private final String appName = "PC Suite";
    
    private String deviceModel = "";
    
    protected ObexRequestBuilder connectPacket = new ObexRequestBuilder();
    protected ObexPacketCodec packet = new ObexPacketCodec();
    protected boolean success = false;
    /**
     * Body parts from each GET response, in arrival order; cleared by buildCapabilityRequest and
     * assembleObjectData.
     */
    protected ArrayList dataChunks = new ArrayList();
    /**
     * Last code seen: the raw first byte of a connect response, or the code packet reports for a
     * GET response.
     */
    protected byte responseCode = 0;
    
    ObexSession() {
    }
    
    public String getDeviceModel() {
        return deviceModel;
    }
    
    /**
     * Needs at least 3 bytes, the response code and the two length bytes of an OBEX packet. The
     * parsed headers stay in connectPacket and supply the connection id later.
     */
    public boolean handleConnectResponse(byte[] input) {
        if (input == null || input.length < 3)
            return false;
        
        PacketLogger.dump("setConnectResponseStream", input);
        
        boolean parseOK = connectPacket.parseResponse(input);
        responseCode = input[0];
        return parseOK;
    }
    
    public String bytesToString(byte[] data) {
        StringWriter writer = new StringWriter();
        writer.append(new String(data, StandardCharsets.UTF_8));
        return writer.toString();
    }
    
    /**
     * Resetting connectPacket drops any connection id from an earlier session until the next
     * connect response is parsed. Header 0x46 carries a fixed 16-byte value and 0x4A carries
     * appName.
     */
    public byte[] buildConnectRequest() {
        connectPacket.reset();
        connectPacket.setOpcode((byte)0x80);
        connectPacket.addHeader((byte)0x46, new byte[]{(byte)0xF9, (byte)0xEC, (byte)0x7B, (byte)0xC4, (byte)0x95, (byte)0x3C, (byte)0x11, (byte)0xD2, (byte)0x98, (byte)0x4E, (byte)0x52, (byte)0x54, (byte)0x00, (byte)0xDC, (byte)0x9E, (byte)0x09});
        connectPacket.addHeader((byte)0x4A, appName.getBytes());
        byte[] data = connectPacket.toBytes(true);
        PacketLogger.dump("getConnectStream", data);
        return data;
    }
    
    /**
     * Decodes the bytes as UTF-8 and parses them as XML, with external entities turned off where
     * the parser allows it. The text of the first Model child under a node named General, in any
     * case, becomes deviceModel and the method returns true. Malformed XML, any exception, or no
     * such node returns false and leaves deviceModel unchanged.
     */
    public boolean parseDeviceModel(byte[] input) {
        String xmlData = bytesToString(input);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // not every parser supports these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(xmlData)));  
            Element root = document.getDocumentElement();  
            ArrayList rootList = ConvertXML.getXMLNode(root, (short)1);
            int rootCnt = rootList.size();
            for (int i = 0; i < rootCnt; i++) {
                Node tempNode = (Node)rootList.get(i);
                if (tempNode.getNodeName().compareToIgnoreCase("General") == 0) {
                    Node tmpNode = ConvertXML.getXMLChildNode(tempNode, "Model");
                    if (tmpNode != null) {
                        deviceModel = ConvertXML.getXMLNodeValue((Element)tmpNode);
                        return true;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Requires a parsed connect response that holds a connection id, since the cast header is used
     * without a null check.
     */
    public byte[] buildDisconnectRequest() {
        packet.reset();
        packet.setOpcode((byte)0x81);
        ConnectionIdHeader connId = (ConnectionIdHeader)connectPacket.getHeader((byte)0xCB);
        packet.addHeader((byte)0xCB, connId.getValue());
        
        byte[] data = packet.toBytes(0, true);
        PacketLogger.dump("setDisconnectResponseStream", data);
        return data;
    }
    
    /**
     * Only prepares packet; the bytes come from buildGetObjectRequest. Always returns true.
     */
    public boolean buildCapabilityRequest() {
        success = false;
        dataChunks.clear();
        
        packet.reset();
        packet.setOpcode((byte)0x03);
        ConnectionIdHeader connId = (ConnectionIdHeader)connectPacket.getHeader((byte)0xCB);
        packet.addHeader((byte)0xCB, connId.getValue());
        packet.addHeader((byte)0x42, capabilityType.getBytes());
        packet.addHeader((byte)0x4A, appName.getBytes());
        return true;
    }
    
    public boolean handleGetObjectResponse(byte[] input) {
        if (input == null || input.length < 3)
            return false;
        
        PacketLogger.dump("setGetObjectResponseStream", input);
        
        boolean parseOK = packet.parse(input, 0);
        responseCode = packet.getResponseCode();
        
        if (!parseOK)
            return false;
        
        // Masking with 0x7F ignores the high final bit, so 0xA0 and 0x20 mean the object is
        // complete, while 0x90 and 0x10 mean more parts follow. Any other code returns false
        // without storing data.
        if ((responseCode & 0x7F) == 0x20) {
            success = true;
        }
        else if ((responseCode & 0x7F) == 0x10) {
            success = false;
        }
        else {
            System.err.print(responseCode);
            return false;
        }
        
        // Both body (0x48) and end-of-body (0x49) data are appended, so the last part in a final
        // response is kept too.
        BodyHeader bodyHdr = (BodyHeader)packet.getHeader((byte)0x48);
        if (bodyHdr != null) {
            dataChunks.add(bodyHdr.getData());
        }
        BodyHeader eodHdr = (BodyHeader)packet.getHeader((byte)0x49);
        if (eodHdr != null) {
            dataChunks.add(eodHdr.getData());
        }
        
        // After a continue response, packet is rebuilt with opcode 0x03 and only the connection
        // id, so the next buildGetObjectRequest asks for the next part.
        if (!success) {
            packet.reset();
            packet.setOpcode((byte)0x03);
            ConnectionIdHeader connId = (ConnectionIdHeader)connectPacket.getHeader((byte)0xCB);
            packet.addHeader((byte)0xCB, connId.getValue());
        }
        
        return true;
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public byte[] buildGetObjectRequest() {
        byte[] data = packet.toBytes(0, true);
        PacketLogger.dump("getGetObjectStream", data);
        return data;
    }
    
    /**
     * Concatenates the stored parts in order and clears the list: parts of 3 and 5 bytes give an
     * 8-byte array with the second part at offset 3, and with no parts the result is empty.
     */
    public byte[] assembleObjectData() {
        int size = dataChunks.size();
        int totalSize = 0;
        for (int i = 0; i < size; i++) {
            totalSize += ((byte[])dataChunks.get(i)).length;
        }
        byte[] retData = new byte[totalSize];
        int offset = 0;
        for (int i = 0; i < size; i++) {
            System.arraycopy(dataChunks.get(i), 0, retData, offset, ((byte[])dataChunks.get(i)).length);
            offset += ((byte[])dataChunks.get(i)).length;
        }
        dataChunks.clear();
        
        return retData;
    }
}
