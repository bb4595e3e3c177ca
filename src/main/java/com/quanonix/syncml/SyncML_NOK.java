/*
 * Runs a SyncML data sync over OBEX. It builds OBEX Connect, Put, Get and Disconnect requests as
 * byte arrays for the caller to send, and it parses the byte arrays that come back. SyncML is
 * converted between WBXML and XML for the Parser. Settings come from the asset syncml.config.xml
 * through setPolicy, which needs setActivity first and pushes them into the Parser and the connect
 * builder. The connect builder m_ObexConPkg keeps the parsed connect reply, and every later
 * request copies its Connection ID header, so a connect response must be parsed before select
 * service, Put, Get or disconnect. Outgoing objects are sent in chunks through the shared
 * m_ObexPkg, and incoming objects are gathered from Get responses into m_Buffer, joined by
 * getResult and answered through ParseSyncML.
 */
package com.quanonix.syncml;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.quanonix.obex.BodyHeader;
import com.quanonix.obex.ConnectionIdHeader;
import com.quanonix.obex.ObexPacketCodec;
import com.quanonix.obex.ObexRequestBuilder;
import com.quanonix.wbxml.Convert;
import com.quanonix.wbxml.ConvertXML;
import com.quanonix.xmlbuild.XmlCDATA;
import com.quanonix.xmlbuild.XmlDoc;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncML_NOK {
	/**
	 * Used only to open the configuration asset; while it is null, the connect builders and
	 * ParseSyncML return null.
	 */
	protected Context activity = null;
	/**
	 * Name of the element under the config root whose children configure this instance; setPolicy
	 * assigns it before parsing, so it stays set even when setPolicy returns false.
	 */
	protected String policy = null;
	protected String category = "nokia";
	protected String version = "1.2";
	protected boolean support_more_data = true;
	protected boolean support_number_of_change = true;
	/**
	 * These defaults hold until setPolicy overrides them; max_pkg_size and max_obj_size become the
	 * parser's maximum message and object sizes.
	 */
	protected int max_pkg_size = 2048;
	protected int max_obj_size = 1024 * 1024;
	protected String content = "text/v-card";

	protected boolean include_ctcap = false;

	/**
	 * WBXML payload of the select-service request, taken from hex in the config or built from the
	 * device serial number by setCapabilityObject.
	 */
	protected byte[] syncml_server_object = null;

	protected String sync_ml_guid = "00000002-0000-1000-8000-0002ee000002";
	protected int sync_ml_channel = 0;

	/**
	 * Largest OBEX packet; setPolicy hands it to the connect builder, and getPutObjectStream sizes
	 * its chunks by the builder's maximum packet size.
	 */
	protected int max_obex_pkg_size = 2048;
	protected String obex_connect_target = "SYNCML-SYNC";
	protected String obex_select_service_type = "application/vnd.syncml.ds.notification";
	protected String obex_content_type = "application/vnd.syncml+wbxml";

	protected String pcsuite_who = "PC Suite";
	protected String pcsuite_capability_type = "x-obex/capability";
	/**
	 * Target header bytes for the PC Suite connect, decoded from hex in the config; null until
	 * configured.
	 */
	protected byte[] pcsuite_target = null;

	protected String sn = "";

	protected boolean support_max_pkg_size = true;
	protected boolean support_max_obj_size = true;
	protected String alert_status = "200";

	/**
	 * Object being sent by Put and the offset of its next unsent byte; the offset only moves
	 * forward, one chunk at a time.
	 */
	protected byte[] objToPut = null;
	protected int objToPutIndex = 0;
	/**
	 * Format string from the config with a slot that setCapabilityObject fills with the serial
	 * number.
	 */
	protected String syncml_format = "";
	/** Held for the read thread, which counts it down on its retries. */
	protected int remaining = 64 * 1024 - 1;

	protected Parser syncmlParser = new Parser();
	/**
	 * Builds the connect request; once a connect response is parsed into it, it also holds the
	 * Connection ID header and the maximum packet size that later requests read.
	 */
	protected ObexRequestBuilder m_ObexConPkg = new ObexRequestBuilder();
	/**
	 * Shared by every non-connect exchange; each init or response method resets it, so only one
	 * exchange can be in progress at a time.
	 */
	protected ObexPacketCodec m_ObexPkg = new ObexPacketCodec();
	/**
	 * Set once the last Put chunk has been built or the last Get response has arrived.
	 */
	protected boolean m_bObexFinished = false;
	protected boolean m_bSyncMLFinished = false;
	/**
	 * Body chunks from Get responses in arrival order, kept until getResult joins them.
	 */
	protected ArrayList<byte[]> m_Buffer = new ArrayList<byte[]>();
	/**
	 * Response code from the most recently parsed response.
	 */
	protected byte m_nObexErrCode = 0;
	
	public void setRemaining(int remaining)
	{
		this.remaining = remaining;
	}

	public int getRemaining()
	{
		return remaining;
	}

	 public String getPolicy()
	 {
		 return policy;
	 }
	 
	 public String getPcsuite_who()
	 {
		 return pcsuite_who;
	 }
	 
	 public byte[] getPcsuite_target()
	 {
		 return pcsuite_target;
	 }
	
	/**
	 * Builds an OBEX Connect (0x80) whose Target header is the configured connect target, marked
	 * final; returns null until both activity and policy are set.
	 */
	public byte[] getConnectStream()
	{
		if ((activity == null) || (policy == null))
			return null;

		m_ObexConPkg.reset();
		m_ObexConPkg.setOpcode((byte) 0x80);
		byte[] csTarget = obex_connect_target.getBytes();
		m_ObexConPkg.addHeader((byte) 0x46, csTarget);

		byte[] ret = m_ObexConPkg.toBytes(true);
		XmlCDATA.LogBinData("getConnectStream", ret);
		return ret;
	}
	
	/**
	 * Same connect, but with pcsuite_target as Target and a Who header from pcsuite_who, used to
	 * reach the capability service.
	 */
	public byte[] getConnectPCSuiteStream()
	{
		if ((activity == null) || (policy == null))
			return null;

		m_ObexConPkg.reset();
		m_ObexConPkg.setOpcode((byte) 0x80);
		m_ObexConPkg.addHeader((byte) 0x46, pcsuite_target);
		m_ObexConPkg.addHeader((byte) 0x4a, pcsuite_who.getBytes());

		byte[] ret = m_ObexConPkg.toBytes(true);
		XmlCDATA.LogBinData("getConnectStream", ret);
		return ret;
	}
	
	
	/**
	 * Parses the connect reply into the connect builder so its Connection ID header is there for
	 * later requests; under three bytes cannot hold an OBEX response code plus its two length
	 * bytes, so it is refused.
	 */
	public boolean setConnectResponseStream(byte[] RespStream)
	{
		if ((RespStream == null) || (RespStream.length < 3))
			return false;
		XmlCDATA.LogBinData("setConnectResponseStream", RespStream);
		boolean bret = m_ObexConPkg.parseResponse(RespStream);
		m_nObexErrCode = m_ObexConPkg.getResponseCode();
		return bret;
	}
	
	/**
	 * Builds a final Disconnect (0x81) carrying the connection ID from the connect reply.
	 */
	public byte[] getDisconnectStream()
	{
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode((byte) 0x81);
		ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
		m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());
		byte[] csTarget = obex_connect_target.getBytes();
		m_ObexConPkg.addHeader((byte) 0x46, csTarget);
		byte[] ret = m_ObexPkg.toBytes(0, true);
		XmlCDATA.LogBinData("setDisconnectResponseStream", ret);
		return ret;
	}

	/**
	 * Parses the disconnect reply and records its response code.
	 */
	public boolean setDisconnectResponseStream(byte[] RespStream)
	{
		if ((RespStream == null) || (RespStream.length < 3))
			return false;
		XmlCDATA.LogBinData("setDisconnectResponseStream", RespStream);
		boolean bret = m_ObexPkg.parse(RespStream, 0);
		m_nObexErrCode = m_ObexPkg.getResponseCode();
		return bret;
	}

	/**
	 * Sends syncml_server_object whole in one final Put, with its Length header (0xc3) and
	 * End-of-Body (0x49); setPolicy or setCapabilityObject must have filled the object first.
	 */
	public byte[] getSelectServiceStream()
	{
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode((byte) 0x02);
		ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
		m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());

		byte[] csType = obex_select_service_type.getBytes();
		m_ObexPkg.addHeader((byte) 0x42, csType);

		m_ObexPkg.addHeader((byte) 0xc3, syncml_server_object.length);
		m_ObexPkg.addHeader((byte) 0x49, syncml_server_object);

		byte[] ret = m_ObexPkg.toBytes(0, true);
		XmlCDATA.LogBinData("getSelectServiceStream", ret);
		return ret;
	}

	/**
	 * Parses the select-service reply and records its response code; the result is only the parse
	 * outcome.
	 */
	public boolean setSelectServiceResponseStream(byte[] RespStream)
	{
		if ((RespStream == null) || (RespStream.length < 3))
			return false;
		XmlCDATA.LogBinData("setSelectServiceResponseStream", RespStream);
		boolean bret = m_ObexPkg.parse(RespStream, 0);
		m_nObexErrCode = m_ObexPkg.getResponseCode();
		return bret;
	}

	/**
	 * Starts a Put of objToPut: it clears the finished flag, rewinds the cursor and lays down
	 * Connection ID, content type and total length headers, and getPutObjectStream then appends
	 * the body.
	 */
	public void initPutObject(byte[] objToPut)
	{
		XmlCDATA.LogBinData("initPutObject", objToPut);
		m_bObexFinished = false;
		this.objToPut = objToPut;
		objToPutIndex = 0;
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode((byte) 0x02);
		ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
		m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());

		byte[] csType = obex_content_type.getBytes();
		m_ObexPkg.addHeader((byte) 0x42, csType);

		m_ObexPkg.addHeader((byte) 0xc3, this.objToPut.length);
	}

	public byte[] getPutObjectStream()
	{
		int nLen = m_ObexPkg.getSize();
		int nMaxPkgLen = m_ObexConPkg.getMaxPacketSize();
		// body header adds 1 byte id and 2 bytes length
		int nFreeLen = nMaxPkgLen - nLen - 3;
		// If the headers already fill the packet, no body byte fits and null is returned without
		// moving the cursor.
		if (nFreeLen < 1)
			return null;

		int nRemainLen = objToPut.length - objToPutIndex;
		// For example, with a 2048-byte packet and 45 bytes of headers, nFreeLen is 2000, so a
		// 4500-byte object goes out as Body (0x48) chunks of 2000 and 2000, and the last 500 fit
		// as End-of-Body, which sets m_bObexFinished.
		if (nFreeLen >= nRemainLen)
		{
			m_bObexFinished = true;
			byte obj[] = new byte[nRemainLen];
			System.arraycopy(objToPut, objToPutIndex, obj, 0, nRemainLen);
			objToPutIndex += nRemainLen;
			m_ObexPkg.addHeader((byte) 0x49, obj);
		}
		else
		{
			byte obj[] = new byte[nFreeLen];
			System.arraycopy(objToPut, objToPutIndex, obj, 0, nFreeLen);
			objToPutIndex += nFreeLen;
			m_bObexFinished = false;
			m_ObexPkg.addHeader((byte) 0x48, obj);
		}

		// The final flag follows m_bObexFinished, so only the packet carrying End-of-Body is
		// marked final.
		byte[] ret = m_ObexPkg.toBytes(0, m_bObexFinished);
		XmlCDATA.LogBinData("getPutObjectStream", ret);
		return ret;
	}

	/**
	 * Accepts a Put reply and prepares the next chunk; if parsing fails, it returns false without
	 * updating the stored response code.
	 */
	public boolean setPutObjectRespStream(byte[] RespStream)
	{
		if ((RespStream == null) || (RespStream.length < 3))
			return false;
		XmlCDATA.LogBinData("setPutObjectRespStream", RespStream);
		boolean bRet = m_ObexPkg.parse(RespStream, 0);

		if (!bRet)
			return bRet;

		m_nObexErrCode = m_ObexPkg.getResponseCode();
		// Masking with 0x7f drops the high final bit, so 0x90 and 0xA0 read as continue 0x10 and
		// success 0x20; any other code fails the Put.
		if (((m_nObexErrCode & 0x7f) != 0x10) && ((m_nObexErrCode & 0x7f) != 0x20))
			return false;

		// After a non-final chunk, the packet is rebuilt with Connection ID and type but no Length
		// header, ready for the next getPutObjectStream; after the last chunk, the object
		// reference is dropped.
		if (!m_bObexFinished)
		{
			// put remaining object
			m_ObexPkg.reset();
			m_ObexPkg.setOpcode((byte) 0x02);
			ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
			m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());

			byte[] csType = obex_content_type.getBytes();
			m_ObexPkg.addHeader((byte) 0x42, csType);
		}
		else
		{
			this.objToPut = null;
		}

		return true;
	}

	public boolean IsSyncMLFinished()
	{
		// 40 is the parser's final application status
		return syncmlParser.getParameter().getAppStatus() == 40;
	}

	/**
	 * Prepares a Get typed with the SyncML content type; clearing m_Buffer keeps chunks of an
	 * earlier reply out of the next result.
	 */
	public boolean initGetObject()
	{
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode((byte) 0x03);
		ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
		m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());

		byte[] csType = obex_content_type.getBytes();
		m_ObexPkg.addHeader((byte) 0x42, csType);

		return true;
	}
	
	/**
	 * Prepares a Get for the PC Suite capability object, identified by pcsuite_capability_type and
	 * a Who header.
	 */
	public boolean initGetCapabilityObject()
	{
		m_bObexFinished = false;
		m_Buffer.clear();
		m_ObexPkg.reset();
		m_ObexPkg.setOpcode((byte) 0x03);
		ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
		m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());

		m_ObexPkg.addHeader((byte) 0x42, pcsuite_capability_type.getBytes());
		m_ObexPkg.addHeader((byte) 0x4a, pcsuite_who.getBytes());	
		return true;
	}
	
	/**
	 * Casts each byte to one char, so the text is read as single-byte characters; byte 0x41
	 * becomes 'A'.
	 */
	public String Byte2String(byte []obj)
	{
		StringWriter strRet = new StringWriter();
		for (int i=0; i< obj.length; i++)
		{
			strRet.append((char)obj[i]);
		}
		return strRet.toString();
	}
	
	/**
	 * Parses the capability XML and looks among its element nodes for one named General (any case)
	 * that has an SN child. The SN is put into syncml_format through String.format: with a format
	 * "<X>%s</X>" and SN "123" the XML is "<X>123</X>". That XML is converted to WBXML and stored
	 * as syncml_server_object. It returns true at the first General that yields an object, and
	 * false if none does or anything throws.
	 */
	public boolean setCapabilityObject(byte[] objCapability)
	{
		String strXML = Byte2String(objCapability);
		boolean bRet = false;
		try {
		
			DocumentBuilderFactory DocBldFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder DocBld = DocBldFactory.newDocumentBuilder();
			
			StringBufferInputStream strBuffer = new StringBufferInputStream(strXML);
			Element RootElement = DocBld.parse(strBuffer).getDocumentElement();
			ArrayList<Node> nod = ConvertXML.getXMLNode(RootElement, Node.ELEMENT_NODE);
			int nSize = nod.size();
			for (int i=0; i< nSize; i++)
			{
				Node eleGeneral = nod.get(i);
				String strName = eleGeneral.getNodeName();
				if (strName.compareToIgnoreCase("General") ==0)
				{
					Node sn = ConvertXML.getXMLChildNode(eleGeneral, "SN");
					if (sn == null)
						continue;
					String strSN = ConvertXML.getXMLNodeValue((Element) sn);
					if (strSN == null)
						continue;
					syncml_server_object = Convert.ConvertXML2WBXML(String.format(syncml_format, strSN));
					if (syncml_server_object != null)
						return true;
				}
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	public boolean IsObexFinished()
	{
		return m_bObexFinished;
	}

	/**
	 * Emits the pending Get packet, always marked final; after a continue response,
	 * setGetObjectResponseStream has already rebuilt it.
	 */
	public byte[] getGetObjectStream()
	{
		byte[] ret =  m_ObexPkg.toBytes(0, true);
		XmlCDATA.LogBinData("getGetObjectStream", ret);
		return ret;
	}

	/**
	 * Parses one Get reply, records its code, stores any body data, and sets up the next request
	 * unless this was the last response.
	 */
	public boolean setGetObjectResponseStream(byte[] RespStream)
	{
		if ((RespStream == null) || (RespStream.length < 3))
			return false;
		XmlCDATA.LogBinData("setGetObjectResponseStream", RespStream);
		boolean bPkg = m_ObexPkg.parse(RespStream, 0);
		m_nObexErrCode = m_ObexPkg.getResponseCode();
		if (!bPkg)
			return false;
		// OBEX response codes: 0x20 success (last part), 0x10 continue
		if ((m_nObexErrCode & 0x7f) == 0x20)
			m_bObexFinished = true;
		else if ((m_nObexErrCode & 0x7f) == 0x10)
			m_bObexFinished = false;
		else
		{
			System.err.print(m_nObexErrCode);
			return false;
		}

		// Both Body and End-of-Body data are appended, so a response's End-of-Body always follows
		// earlier chunks in the buffer.
		BodyHeader body = (BodyHeader) m_ObexPkg.getHeader((byte) 0x48);
		if (body != null)
			m_Buffer.add(body.getData());

		BodyHeader dbody = (BodyHeader) m_ObexPkg.getHeader((byte) 0x49);
		if (dbody != null)
			m_Buffer.add(dbody.getData());
		
		// A follow-up Get carries only the Connection ID; the type header goes out only in the
		// first request.
		if (!m_bObexFinished)
		{
			m_ObexPkg.reset();
			m_ObexPkg.setOpcode((byte) 0x03);
			ConnectionIdHeader conid = (ConnectionIdHeader) m_ObexConPkg.getHeader((byte) 0xcb);
			m_ObexPkg.addHeader((byte) 0xcb, conid.getValue());
		}
		return true;
	}

	/**
	 * Works in two passes: it sums the chunk lengths, then copies each chunk at the running
	 * offset. Chunks of 3 and 5 bytes give an 8-byte array with the second chunk at offset 3. An
	 * empty buffer gives a zero-length array, and clearing the buffer makes a repeat call return
	 * empty.
	 */
	public byte[] getResult()
	{
		int nLen = 0;
		int nCount = m_Buffer.size();
		for (int i = 0; i < nCount; i++)
		{
			nLen += m_Buffer.get(i).length;
		}

		byte[] ret = new byte[nLen];
		nLen = 0;

		for (int i = 0; i < nCount; i++)
		{
			System.arraycopy(m_Buffer.get(i), 0, ret, nLen, m_Buffer.get(i).length);
			nLen += m_Buffer.get(i).length;
		}
		m_Buffer.clear();
		return ret;
	}

	/**
	 * Keeps incoming items whose type the configured content type contains as a substring, or all
	 * items where either type is null or empty; with content "text/v-card", items typed "v-card"
	 * stay and "text/plain" is dropped.
	 */
	public ArrayList<Item> getSyncmlResult()
	{
		ArrayList<Item> objList = syncmlParser.getItemStorage().getInItemArray();
		ArrayList<Item> objRet = new ArrayList<Item>();

		String strType = syncmlParser.getParameter().getContentType();		
		
		int nCount = objList.size();
		for (int i=0; i< nCount; i++)
		{
			Item tmp = objList.get(i);
			String strDType = tmp.getDataType();
			if ((strType == null) || (strDType == null) || (strDType.length() <= 0 ) || (strType.length() <=0))
			{
				objRet.add(tmp);
				continue;
			}

			int nHas = strType.indexOf(strDType) ;
			
			if (nHas != -1)
			{
				objRet.add(tmp);
			}
		}
		return objRet;
	}

	/**
	 * Decodes the server WBXML, logs its XML under SYNCDEV, lets the parser build the reply
	 * document, logs that, and returns it as WBXML; it returns null if unconfigured or if decoding
	 * or reply building yields null.
	 */
	public byte[] ParseSyncML(byte[] wbxml)
	{
		if ((activity == null) || (policy == null))
			return null;

		XmlDoc xmlDoc = Convert.ConvertWBXML2XmlDoc(wbxml);
		if (xmlDoc == null)
			return null;
		StringWriter sw1 = new StringWriter();
		xmlDoc.getXmlString(sw1);
		String strXML1 = sw1.toString();
		Log.d("SYNCDEV", strXML1);
		
		XmlDoc xmlDocRes = syncmlParser.ParseAndBuildSyncMLDoc(xmlDoc);
		if (xmlDocRes == null)
			return null;
		StringWriter sw11 = new StringWriter();
		xmlDocRes.getXmlString(sw11);
		strXML1 = sw11.toString();
		Log.d("SYNCDEV", strXML1);
		return Convert.ConvertXmlDoc2WBXML(xmlDocRes);
	}

	public void setActivity(Context activity)
	{
		this.activity = activity;
	}


	public String getCategory()
	{
		return category;
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isSupport_more_data()
	{
		return support_more_data;
	}

	public boolean isSupport_number_of_change()
	{
		return support_number_of_change;
	}

	public int getMax_pkg_size()
	{
		return max_pkg_size;
	}

	public int getMax_obj_size()
	{
		return max_obj_size;
	}

	public String getContent()
	{
		return content;
	}

	public boolean isInclude_ctcap()
	{
		return include_ctcap;
	}

	public byte[] getSyncml_server_object()
	{
		return syncml_server_object;
	}

	public String getSync_ml_guid()
	{
		return sync_ml_guid;
	}

	public int getSync_ml_channel()
	{
		return sync_ml_channel;
	}

	public int getMax_obex_pkg_size()
	{
		return max_obex_pkg_size;
	}

	public String getObex_connect_target()
	{
		return obex_connect_target;
	}

	public String getObex_select_service_type()
	{
		return obex_select_service_type;
	}

	public String getObex_content_type()
	{
		return obex_content_type;
	}

	public boolean isSupport_max_pkg_size()
	{
		return support_max_pkg_size;
	}

	public boolean isSupport_max_obj_size()
	{
		return support_max_obj_size;
	}

	/**
	 * Loads settings for the named policy from the config asset and applies them to this instance,
	 * the parser and the connect builder; it returns true only when the whole list was read.
	 */
	public boolean setPolicy(String policy)
	{
		this.policy = policy;
		boolean bRet = false;
		try
		{
			Resources theRes = activity.getResources();
			AssetManager am = theRes.getAssets();
			// activity must already be set; otherwise the failure here is caught and false is
			// returned.
			InputStream is = am.open("syncml.config.xml");
			Document dom;
			try
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				dom = builder.parse(is);
			}
			finally
			{
				// Closing in finally releases the asset even when parsing throws.
				is.close();
			}
			Element root = dom.getDocumentElement();
			Node policyNode = ConvertXML.getXMLChildNode(root, policy);
			// An unknown policy leaves every field as it was and returns false.
			if (policyNode == null)
				return bRet;
			policyNode = (Element) policyNode;
			ArrayList<Node> childList = ConvertXML.getXMLNode((Element) policyNode, Node.ELEMENT_NODE);
			if (childList == null)
				return bRet;
			int nCount = childList.size();
			for (int i = 0; i < nCount; i++)
			{
				Node cn = childList.get(i);
				if (cn == null)
					continue;
				String strNodeName = cn.getNodeName();
				// Names compare case-insensitively. not_support_* and include_ctcap act by
				// presence alone, and their text is ignored. Numeric entries go through
				// Integer.parseInt, so a non-number throws and skips the rest and the parser setup
				// below, while fields read earlier stay changed.
				if ("category".compareToIgnoreCase(strNodeName) == 0)
				{
					category = ConvertXML.getXMLNodeValue((Element) cn);
				}
				else
					if ("version".compareToIgnoreCase(strNodeName) == 0)
					{
						version = ConvertXML.getXMLNodeValue((Element) cn);
					}
					else
						if ("not_support_more_data".compareToIgnoreCase(strNodeName) == 0)
						{
							support_more_data = false;
						}
						else
							if ("not_support_number_of_change".compareToIgnoreCase(strNodeName) == 0)
							{
								support_number_of_change = false;
							}
							else
								if ("not_support_max_pkg_size".compareToIgnoreCase(strNodeName) == 0)
								{
									support_max_pkg_size = false;
								}
								else
									if ("not_support_max_obj_size".compareToIgnoreCase(strNodeName) == 0)
									{
										support_max_obj_size = false;
									}
									else
										if ("max_pkg_size".compareToIgnoreCase(strNodeName) == 0)
										{
											max_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element) cn));
										}
										else
											if ("max_obj_size".compareToIgnoreCase(strNodeName) == 0)
											{
												max_obj_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element) cn));
											}
											else
												if ("content".compareToIgnoreCase(strNodeName) == 0)
												{
													content = ConvertXML.getXMLNodeValue((Element) cn);
												}
												else
													if ("syncml_server_object".compareToIgnoreCase(strNodeName) == 0)
													{
														String object = ConvertXML.getXMLNodeValue((Element) cn);
														syncml_server_object = ConvertXML.binHex2byte(object);
													}
													else
														if ("sync_ml_guid".compareToIgnoreCase(strNodeName) == 0)
														{
															sync_ml_guid = ConvertXML.getXMLNodeValue((Element) cn);
														}
														else
															if ("sync_ml_channel".compareToIgnoreCase(strNodeName) == 0)
															{
																sync_ml_channel = Integer.parseInt(ConvertXML.getXMLNodeValue((Element) cn));
															}
															else
																if ("max_obex_pkg_size".compareToIgnoreCase(strNodeName) == 0)
																{
																	max_obex_pkg_size = Integer.parseInt(ConvertXML.getXMLNodeValue((Element) cn));
																}
																else
																	if ("obex_connect_target".compareToIgnoreCase(strNodeName) == 0)
																	{
																		obex_connect_target = ConvertXML.getXMLNodeValue((Element) cn);
																	}
																	else
																		if ("obex_select_service_type".compareToIgnoreCase(strNodeName) == 0)
																		{
																			obex_select_service_type = ConvertXML.getXMLNodeValue((Element) cn);
																		}
																		else
																			if ("obex_content_type".compareToIgnoreCase(strNodeName) == 0)
																			{
																				obex_content_type = ConvertXML.getXMLNodeValue((Element) cn);
																			}
																			else
																				if ("alert_status".compareToIgnoreCase(strNodeName) == 0)
																				{
																					alert_status = ConvertXML.getXMLNodeValue((Element) cn);
																				}
																				else
																					if ("include_ctcap".compareToIgnoreCase(strNodeName) == 0)
																					{
																						include_ctcap = true;
																					}
																					else
																						if ("pcsuite_who".compareToIgnoreCase(strNodeName) == 0)
																						{
																							pcsuite_who = ConvertXML.getXMLNodeValue((Element) cn);
																						}
																						else
																							if ("pcsuite_target".compareToIgnoreCase(strNodeName) == 0)
																							{
																								String object = ConvertXML.getXMLNodeValue((Element) cn);
																								pcsuite_target = ConvertXML.binHex2byte(object);
																							}
																							else
																								if ("pcsuite_capability_type".compareToIgnoreCase(strNodeName) == 0)
																								{
																									pcsuite_capability_type = ConvertXML.getXMLNodeValue((Element) cn);
																								}
																								else
																									if ("syncml_format".compareToIgnoreCase(strNodeName) == 0)
																									{
																										syncml_format = ConvertXML.getXMLNodeValue((Element) cn);
																									}

			}

			// Values reach the parser and the connect builder only after the whole list is read,
			// and the builder also gets OBEX version byte 0x10.
			syncmlParser.setIncludeCTCap(this.include_ctcap);
			syncmlParser.setAlertStatus(this.alert_status);
			syncmlParser.getParameter().setSupportMoreData(this.support_more_data);
			syncmlParser.getParameter().setSupportNumberOfChange(this.support_number_of_change);
			syncmlParser.getParameter().setMaxMessageSize(this.max_pkg_size);
			syncmlParser.getParameter().setMaxObjectSize(this.max_obj_size);
			syncmlParser.getParameter().setContentType(this.content);
			syncmlParser.getItemStorage().setContentType(this.content);
			syncmlParser.getParameter().setSupportMaxMessageSize(this.support_max_pkg_size);
			syncmlParser.getParameter().setSupportMaxObjectSize(this.support_max_obj_size);
			m_ObexConPkg.setMaxPacketSize(max_obex_pkg_size);
			m_ObexConPkg.setVersion((byte)0x10);
			bRet = true;
		}
		catch (Exception ex)
		{

		}
		return bRet;
	}

}
