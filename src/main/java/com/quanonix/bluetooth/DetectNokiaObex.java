/*
 * Builds the OBEX request packets for a capability query and parses the replies until it can
 * extract the phone model. The required order is getConnectPCSuiteStream, then
 * setConnectResponseStream, then initGetCapabilityObject. After that, getGetObjectStream and
 * setGetObjectResponseStream alternate until IsObexFinished. Finally getResult and
 * setCapabilityObject run, with getDisconnectStream to close. m_ObexConPkg keeps the connect
 * reply, whose 0xCB header is copied into every later request, while m_ObexPkg is rebuilt and
 * reused for each GET and for the disconnect.
 */
package com.quanonix.bluetooth;

import com.quanonix.obex.OBEX_CON_PKG;
import com.quanonix.obex.OBEX_HEADER_D;
import com.quanonix.obex.OBEX_HEADER_W;
import com.quanonix.obex.OBEX_PKG;
import com.quanonix.wbxml.ConvertXML;
import com.quanonix.xmlbuild.XmlCDATA;

import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DetectNokiaObex {

    private final String pcsuite_capability_type = "x-obex/capability";
    private final String pcsuite_who = "PC Suite";

    /**
     * Stays empty until setCapabilityObject finds a Model element.
     */
    private String sModel = "";
    protected OBEX_CON_PKG m_ObexConPkg;
    protected OBEX_PKG m_ObexPkg;
    protected boolean m_bObexFinished;
    /**
     * Body chunks from each GET reply, in arrival order, joined by getResult.
     */
    protected ArrayList<byte[]> m_Buffer;
    /**
     * Response code byte of the last parsed reply.
     */
    protected byte m_nObexErrCode;

    DetectNokiaObex() {
        m_ObexConPkg = new OBEX_CON_PKG();
        m_ObexPkg = new OBEX_PKG();
        m_bObexFinished = false;
        m_Buffer = new ArrayList<byte[]>();
        m_nObexErrCode = 0;
    }

    public String GetPhoneModel() {
        return sModel;
    }

    public byte[] getConnectPCSuiteStream() {
        // Clearing first keeps repeated calls from piling up headers on the same packet object.
        m_ObexConPkg.freeHeader();
        m_ObexConPkg.setCommand((byte) 0x80);
        // target header: PC Suite service UUID
        m_ObexConPkg.addHeader((byte) 0x46,
                new byte[]{(byte) 0xF9, (byte) 0xEC, (byte) 0x7B, (byte) 0xC4,
                        (byte) 0x95, (byte) 0x3C, (byte) 0x11, (byte) 0xD2,
                        (byte) 0x98, (byte) 0x4E, (byte) 0x52, (byte) 0x54,
                        (byte) 0x00, (byte) 0xDC, (byte) 0x9E, (byte) 0x09});
        m_ObexConPkg.addHeader((byte) 0x4A, pcsuite_who.getBytes());

        byte[] ret = m_ObexConPkg.getObexPkgStream(true);
        XmlCDATA.LogBinData("getConnectStream", ret);
        return ret;
    }

    public boolean setConnectResponseStream(byte[] RespStream) {
        boolean bret = false;
        // Replies shorter than a code byte plus a two-byte length are rejected unparsed.
        if (RespStream == null || (RespStream.length < 3))
            return bret;
        XmlCDATA.LogBinData("setConnectResponseStream", RespStream);
        bret = m_ObexConPkg.setObexPkgStream(RespStream);
        m_nObexErrCode = m_ObexConPkg.getCommand();

        return bret;
    }

    public byte[] getDisconnectStream() {
        m_ObexPkg.freeHeader();
        m_ObexPkg.setCommand((byte) 0x81);
        // Depends on a successful setConnectResponseStream, since the 0xCB value echoed here comes
        // from that parsed reply.
        OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
                .getHeader((byte) 0xCB);
        m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());
        byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
        XmlCDATA.LogBinData("setDisconnectResponseStream", ret);
        return ret;
    }

    public boolean setDisconnectResponseStream(byte[] RespStream) {
        boolean bret = false;
        if (RespStream == null || (RespStream.length < 3))
            return bret;
        XmlCDATA.LogBinData("setDisconnectResponseStream", RespStream);
        bret = m_ObexPkg.setObexPkgStream(RespStream, 0);
        m_nObexErrCode = m_ObexPkg.getCommand();

        return bret;
    }

    public boolean initGetCapabilityObject() {
        // Resetting the flag and the buffer keeps chunks from an earlier transfer out of the new
        // result.
        m_bObexFinished = false;
        m_Buffer.clear();
        m_ObexPkg.freeHeader();
        m_ObexPkg.setCommand((byte) 0x03);
        OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
                .getHeader((byte) 0xCB);
        m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());
        // Only this first request carries the type and who headers; follow-up requests rebuilt in
        // setGetObjectResponseStream carry just the 0xCB header.
        m_ObexPkg.addHeader((byte) 0x42, pcsuite_capability_type.getBytes());
        m_ObexPkg.addHeader((byte) 0x4A, pcsuite_who.getBytes());
        // Always returns true.
        return true;
    }

    public String Byte2String(byte[] obj) {
        StringWriter strRet = new StringWriter();
        for (int i = 0; i < obj.length; i++)
            strRet.append((char) obj[i]);
        return strRet.toString();
    }

    public boolean setCapabilityObject(byte[] objCapability) {
        String strXML = Byte2String(objCapability);
        boolean bRet = false;

        try {
            DocumentBuilderFactory DocBldFactory = DocumentBuilderFactory.newInstance();
            // the capability object comes from the remote device; do not resolve external entities
            DocBldFactory.setExpandEntityReferences(false);
            try {
                DocBldFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                DocBldFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            DocumentBuilder DocBld = DocBldFactory.newDocumentBuilder();
            StringBufferInputStream strBuffer = new StringBufferInputStream(strXML);
            Document XmlDoc = DocBld.parse(strBuffer);

            ArrayList<Node> nod = ConvertXML.getXMLNode(
                    XmlDoc.getDocumentElement(), (short) Node.ELEMENT_NODE);

            int nSize = nod.size();
            // The first element named General, in any letter case, that has a Model child decides
            // the result; if none has one, or parsing throws, false is returned.
            for (int i = 0; i < nSize; i++) {
                Node eleGeneral = nod.get(i);
                if (eleGeneral.getNodeName().compareToIgnoreCase("General") == 0) {
                    Node sn = ConvertXML.getXMLChildNode((Node) eleGeneral, "Model");
                    if (sn != null) {
                        sModel = ConvertXML.getXMLNodeValue((Element) sn);
                        return true;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

        return bRet;
    }

    public boolean IsObexFinished() {
        return m_bObexFinished;
    }

    public byte[] getGetObjectStream() {
        byte[] ret = m_ObexPkg.getObexPkgStream(0, true);
        XmlCDATA.LogBinData("getGetObjectStream", ret);
        return ret;
    }

    public boolean setGetObjectResponseStream(byte[] RespStream) {
        boolean bret = false;
        if (RespStream == null || (RespStream.length < 3))
            return bret;
        XmlCDATA.LogBinData("setGetObjectResponseStream", RespStream);
        bret = m_ObexPkg.setObexPkgStream(RespStream, 0);
        m_nObexErrCode = m_ObexPkg.getCommand();
        // A reply that fails to parse leaves the finish flag and the buffer untouched.
        if (!bret)
            return bret;
        // 0x20: success, object complete; 0x10: continue
        if ((m_nObexErrCode & 0x7F) == 0x20) {
            m_bObexFinished = true;
        } else if ((m_nObexErrCode & 0x7F) == 0x10) {
            m_bObexFinished = false;
        } else {
            // Any other response code is printed and returns false, and its body is not kept.
            bret = false;
            System.err.print(m_nObexErrCode);
            return bret;
        }
        // Both the 0x48 and 0x49 headers are collected, so the last chunk is kept whichever header
        // carries it.
        OBEX_HEADER_W body = (OBEX_HEADER_W) m_ObexPkg
                .getHeader((byte) 0x48);
        if (body != null)
            m_Buffer.add(body.getValue());
        OBEX_HEADER_W dbody = (OBEX_HEADER_W) m_ObexPkg
                .getHeader((byte) 0x49);
        if (dbody != null)
            m_Buffer.add(dbody.getValue());

        // When more data is due, the request is rebuilt with only the connection header, so the
        // next getGetObjectStream asks for the following part.
        if (!m_bObexFinished) {
            m_ObexPkg.freeHeader();
            m_ObexPkg.setCommand((byte) 0x03);
            OBEX_HEADER_D conid = (OBEX_HEADER_D) m_ObexConPkg
                    .getHeader((byte) 0xCB);
            m_ObexPkg.addHeader((byte) 0xCB, conid.getValue());
        }
        return bret;
    }

    public byte[] getResult() {
        int nLen = 0;
        int nCount = m_Buffer.size();
        // The first pass sums the chunk sizes and the second copies each chunk at its running
        // offset: chunks of 3 and 5 bytes fill offsets 0 and 3 of an 8-byte array.
        for (int i = 0; i < nCount; i++)
            nLen += m_Buffer.get(i).length;
        byte[] ret = new byte[nLen];
        nLen = 0;
        for (int i = 0; i < nCount; i++) {
            System.arraycopy(m_Buffer.get(i), 0, ret, nLen, m_Buffer.get(i).length);
            nLen += m_Buffer.get(i).length;
        }
        // Clearing the buffer means a second call returns an empty array.
        m_Buffer.clear();
        return ret;
    }


}
