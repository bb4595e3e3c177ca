/*
 * Turns an XML tree into a compact binary stream in a BinArray: a version byte, a document ID, the
 * charset value and a zero string-table length, then every element as one-byte tags. Four public
 * entry points take a string, a DOM Element, an xmlbuild XmlElement or an XmlDoc. Each runs the
 * header steps in a fixed order and then a recursive element encoder. The document ID picks an
 * XMLToken table that maps element names to tags, and an xmlns attribute can switch tables partway
 * through the tree. The buffer, ID, code page and current table are shared instance state, so
 * calls on one instance must not overlap.
 */
package com.quanonix.wbxml;

import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConvertXML
{
	protected XmlElement m_RootElementEx;
	protected XmlDoc m_XmlDocEx;
	/**
	 * Chooses how CDATA content becomes opaque bytes in encodeOpaqueData(String, String): true
	 * gives binhex decoding or UTF-16LE pairs, and false gives the configured or default charset.
	 */
	protected boolean m_bVxxAsUnicode = true;
	protected String m_strFormat = null;

	protected Document m_XmlDoc = null;
	protected Element m_RootElement = null;
	protected DocumentBuilderFactory m_DocBldFactory = null;
	protected DocumentBuilder m_DocBld = null;
	/**
	 * encodeElement and encodeElementEx overwrite this value before every content element, so a
	 * value set here only affects direct calls to encodeOpaqueData(String, String).
	 */
	public void setVxxAsUnicode(boolean bAsUnicode)
	{
		m_bVxxAsUnicode = bAsUnicode;
	}
	/**
	 * Parses strXML into a DOM document and creates a new buffer. A parse error is printed and
	 * gives false.
	 */
	protected boolean initEnv(String strXML) //正常返回true，否则false
	{
		boolean bRet = false;
		try
		{
			m_DocBldFactory = DocumentBuilderFactory.newInstance();
			// Keep the parser from fetching external entities and DTDs
			try
			{
				// If any setFeature call throws, the empty catch below also skips the settings
				// after it, and parsing goes ahead anyway.
				m_DocBldFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				m_DocBldFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				m_DocBldFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch(Exception e)
			{
				// the parser doesn't support these features
			}
			m_DocBld = m_DocBldFactory.newDocumentBuilder();
			StringReader strBuffer = new StringReader(strXML);
			m_XmlDoc = m_DocBld.parse(new InputSource(strBuffer));
			m_RootElement = m_XmlDoc.getDocumentElement();
			m_Buffer = new BinArray(512);
			bRet = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	protected BinArray m_Buffer = null;
	/**
	 * Every code-page step and the nested DevInf handling branch on this value. 0 marks an
	 * unrecognised document.
	 */
	protected int m_nDocID = 0;
	protected XMLToken m_XMLToken = new XMLToken();
	/**
	 * encodeCharset writes this value unchanged, and nothing in this class assigns it.
	 */
	protected int m_nCharset = 106;
	protected int m_nCodePageID = 0;
	/**
	 * When true, the next encodeElement call first emits a page switch. It is set after each
	 * doc-ID step and again when an element that switched pages finishes.
	 */
	protected boolean m_bCodePageChanged = true;
	
	protected boolean encodeWBXMLVersion() //正常返回true，否则false
	{
		m_Buffer.setByte(0x02);
		return true;
	}
	protected boolean encodePubDocID() //正常返回true，否则false
	{
		// Without a DOCTYPE there is no public ID to read, so the conversion stops here.
		if(m_XmlDoc.getDoctype() == null)
			return false;
		String strPublicID = m_XmlDoc.getDoctype().getPublicId();
		m_bCodePageChanged = true;
		m_nCodePageID = 0;
		if(strPublicID.compareTo("-//SYNCML//DTD_SyncML_1.2//EN") == 0)
		{
			m_nDocID = 4609;
			m_XMLToken = new SyncML12Token();
		}
		else if(strPublicID.compareTo("-//SYNCML//DTD_DevInf_1.2//EN") == 0)
		{
			m_nDocID = 4611;
			m_XMLToken = new DevInf12Token();
		}
		else if(strPublicID.compareTo("-//SYNCML//DTD_SyncML_1.1//EN") == 0)
		{
			m_nDocID = 4051;
			m_XMLToken = new SyncML11Token();
		}
		else if(strPublicID.compareTo("-//SYNCML//DTD_DevInf_1.1//EN") == 0)
		{
			m_nDocID = 4052;
			m_XMLToken = new DevInf11Token();
		}
		else
			m_nDocID = 0;
		// An unknown public ID still writes 0. The first encodeElement call then fails, because
		// encodeSwitchCodepage has no case for ID 0.
		m_Buffer.setInt32(m_nDocID);
		return true;
	}
	protected boolean encodeCharset() //正常返回true，否则false
	{
		m_Buffer.setInt32(m_nCharset);
		return true;
	}
	protected boolean encodeStrTbl() //正常返回true，否则false
	{
		m_Buffer.setInt32(0);
		return true;
	}
	/**
	 * Follows the document ID with the charset value and a string-table length of 0, so no string
	 * table is written.
	 */
	protected boolean encodePubDocIDByStrTbl() //正常返回true，否则false
	{
		if(m_nDocID == 0)
		{
		}
		if(!encodeCharset())
			return false;
		if(!encodeStrTbl())
			return false;
		return true;
	}
	/**
	 * Writes byte 0 and the page number, then installs that page's table. Pages 0 and 1 exist for
	 * 4609 and 4051, and page 0 alone for 4611 and 4052. Any other page or ID returns false after
	 * the two bytes are already written.
	 */
	protected boolean encodeSwitchCodepage() //正常返回true，否则false
	{
		m_Buffer.setByte(0);
		m_Buffer.setByte((byte)m_nCodePageID);
		switch(m_nDocID)
		{
		case 4609:
			switch(m_nCodePageID)
			{
			case 0:
				m_XMLToken = new SyncML12Token();
				break;
			case 1:
				m_XMLToken = new MetInf12Token();
				break;
			default:
				return false;
			}
			break;
		case 4611:
			switch(m_nCodePageID)
			{
			case 0:
				m_XMLToken = new DevInf12Token();
				break;
			default:
				return false;
			}
			break;
		case 4051:
			switch(m_nCodePageID)
			{
			case 0:
				m_XMLToken = new SyncML11Token();
				break;
			case 1:
				m_XMLToken = new MetInf11Token();
				break;
			default:
				return false;
			}
			break;
		case 4052:
			switch(m_nCodePageID)
			{
			case 0:
				m_XMLToken = new DevInf11Token();
				break;
			default:
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * Maps an xmlns value to a page for the current document ID and installs that page's table,
	 * even if the page is unchanged. For example, "syncml:metinf" gives 1 under 4609, but 0xFF
	 * under 4611, which is the failure value.
	 */
	protected int getNewCodePage(String strCodePage)
	{
		int nret = 0xFF;
		switch(m_nDocID)
		{
		case 4609:
			if(strCodePage.compareTo("syncml:SYNCML1.2") == 0)
			{
				nret = 0;
				m_XMLToken = new SyncML12Token();
			}
			else if(strCodePage.compareTo("syncml:metinf") == 0)
			{
				nret = 1;
				m_XMLToken = new MetInf12Token();
			}
			break;
		case 4611:
			if(strCodePage.compareTo("syncml:devinf") == 0)
			{
				nret = 0;
				m_XMLToken = new DevInf12Token();
			}
			break;
		case 4051:
			if(strCodePage.compareTo("syncml:SYNCML1.1") == 0)
			{
				nret = 0;
				m_XMLToken = new SyncML11Token();
			}
			else if(strCodePage.compareTo("syncml:metinf") == 0)
			{
				nret = 1;
				m_XMLToken = new MetInf11Token();
			}
			break;
		case 4052:
			if(strCodePage.compareTo("syncml:devinf") == 0)
			{
				nret = 0;
				m_XMLToken = new DevInf11Token();
			}
			break;
		}

		return nret;
	}

	//以下是在处理XML的过程
	public static ArrayList<Node> getXMLNode(Element ele, short nType)
	{
		// Looks only at direct children, in document order.
		ArrayList<Node> ret = new ArrayList<Node>();
		NodeList lst = ele.getChildNodes();
		for(int i = 0; i < lst.getLength(); i++)
		{
			Node node = lst.item(i);
			if(node.getNodeType() == nType)
				ret.add(node);
		}
		return ret;
	}
	
	/**
	 * Returns the first element child whose name matches strName, ignoring case, or null. n must
	 * be an Element because of the cast.
	 */
	public static Node getXMLChildNode(Node n, String strName)
	{
		ArrayList<Node> list = getXMLNode((Element)n, Node.ELEMENT_NODE);
		int nCount = list.size();
		for(int i = 0; i < nCount; i++)
		{
			Node child = list.get(i);
			if(strName.compareToIgnoreCase(child.getNodeName()) == 0)
				return child;
		}
		return null;
	}

	/**
	 * Joins the trimmed text children with nothing between them, so " ab " and " cd" give "abcd".
	 * CDATA sections are read only when no text was found.
	 */
	public static String getXMLNodeValue(Element ele)
	{
		String strRet = new String();
		ArrayList<Node> txtNodeList = getXMLNode(ele, Node.TEXT_NODE);
		for(int i = 0, nCount = txtNodeList.size(); i < nCount; i++)
		{
			Node txtNode = txtNodeList.get(i);
			String strVal = txtNode.getNodeValue();
			strVal = strVal.trim();
			if(strVal.length() > 0)
				strRet = strRet + strVal;
		}
		if(strRet.length() <= 0)
		{
			ArrayList<Node> cdataNodeList = getXMLNode(ele, Node.CDATA_SECTION_NODE);
			for(int i = 0; i < cdataNodeList.size(); i++)
			{
				Node cdataNode = cdataNodeList.get(i);
				String strVal = cdataNode.getNodeValue();
				strVal = strVal.trim();
				if(strVal.length() > 0)
					strRet = strRet + strVal;
			}
		}

		return strRet;
	}
	protected boolean encodeEleTag(int nTag) //正常返回true，否则false
	{
		m_Buffer.setByte(nTag);
		return true;
	}
	/**
	 * Encodes the string before writing marker byte 3. An unknown m_strFormat name makes getBytes
	 * throw, which returns false with nothing written.
	 */
	protected boolean encodeStringAContent(String strValue) //正常返回true，否则false
	{
		boolean ret = false;
		try
		{
			
			byte[] binData;
			if(m_strFormat != null)
				binData = strValue.getBytes(m_strFormat);
			else
				binData = strValue.getBytes("UTF-8");
			m_Buffer.setByte(3);
			m_Buffer.setStringA(binData);
			ret = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Writes two bytes per char, low byte first. For example, 'A' (0x0041) becomes 0x41 0x00.
	 */
	protected byte[] StringToByteArray(String strValue)
	{
		byte[] ret = new byte[strValue.length() * 2];
		for(int i = 0; i < strValue.length(); i++)
		{
			int c = strValue.charAt(i);
			ret[i * 2 + 1] = (byte)(((c & 0xFF00) >> 8) & 0xFF);
			ret[i * 2 + 0] = (byte)(c & 0xFF);
		}
		return ret;
	}
	/**
	 * Writes marker byte 195, the length through setInt32, then the raw bytes.
	 */
	protected boolean encodeOpaqueData(byte[] binData) //正常返回true，否则false
	{
		m_Buffer.setByte(195);
		m_Buffer.setInt32(binData.length);
		m_Buffer.setBinData(binData);
		return true;
	}

	/**
	 * Decodes pairs of hex digits, so "1aFF" gives 0x1A and 0xFF; 'a' is above 'F', so it reaches
	 * the lowercase branch. An odd length makes charAt(i + 1) throw, and encodeOpaqueData(String,
	 * String) reports that as false.
	 */
	public static byte[] binHex2byte(String strData)
	{
		byte[] ret = new byte[strData.length() / 2];
		for(int i = 0; i < strData.length(); i += 2)
		{
			int c1 = strData.charAt(i);
			int c2 = strData.charAt(i + 1);
			if(c1 <= '9')
				c1 -= '0';
			else if(c1 <= 'F')
				c1 -= 'A' - 10;
			else if(c1 <= 'f')
				c1 -= 'a' - 10;

			if(c2 <= '9')
				c2 -= '0';
			else if(c2 <= 'F')
				c2 -= 'A' - 10;
			else if(c2 <= 'f')
				c2 -= 'a' - 10;
			
			ret[i / 2] = (byte)((c1 << 4) | c2);
		}
		return ret;
	}
	/**
	 * With the unicode flag set, an empty or null coding gives UTF-16LE pairs, "binhex" in any
	 * case gives hex decoding, and any other coding fails. With the flag clear, the bytes come
	 * from m_strFormat or the platform default charset.
	 */
	protected boolean encodeOpaqueData(String strValue, String strCoding) //正常返回true，否则false
	{
		byte[] binData = null;
		try
		{
			if(m_bVxxAsUnicode)
				if(strCoding != null && strCoding.length() > 0)
					if(strCoding.compareToIgnoreCase("binhex") == 0)
						binData = binHex2byte(strValue);
					else
						return false;
				else
					binData = StringToByteArray(strValue);
			else if(m_strFormat != null)
				binData = strValue.getBytes(m_strFormat);
			else
				binData = strValue.getBytes();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return encodeOpaqueData(binData);
	}
	
	protected boolean isCDATAType(Element ele)
	{
		ArrayList<Node> txtNodeList = getXMLNode(ele, Node.CDATA_SECTION_NODE);
		if(txtNodeList.size() > 0)
			return true;
		return false;
	}

	protected boolean encodeElementEnd() //正常返回true，否则false
	{
		m_Buffer.setByte(1);
		return true;
	}
	/**
	 * Encodes an element depth-first: page switch, tag, content, children, end byte. The tag gets
	 * bit 0x40 only when there is an element child or non-blank text, and only then is end byte 1
	 * written. A name missing from the current table returns false and stops the conversion.
	 */
	protected boolean encodeElement(Element ele) //正常返回true，否则false
	{
		if(m_bCodePageChanged)
		{
			m_bCodePageChanged = false;
			if(!encodeSwitchCodepage())
				return false;
		}
		boolean bRet;
		boolean bCodePageChanged = false;
		// Saved so that a page switch made by this element's xmlns can be undone after its
		// subtree.
		XMLToken oldToken = m_XMLToken;
		int nOldCodePage = m_nCodePageID;

		// DOM returns an empty string for a missing attribute. Under 4609, the value
		// "syncml:metinf" yields page 1, which differs from 0, so bytes 0 and 1 are written and
		// MetInf12Token is installed.
		String strCodePage = ele.getAttribute("xmlns");
		if(strCodePage != null && strCodePage.length() > 0)
		{
			int nNewCodePage = getNewCodePage(strCodePage);
			if(nNewCodePage == 0xFF)
				return false;
			if(nNewCodePage != nOldCodePage)
			{
				bCodePageChanged = true;
				m_nCodePageID = nNewCodePage;
				if(!encodeSwitchCodepage())
					return false;
			}
		}
		
		boolean bExistContent = false;
		boolean bExistChildNode = false;

		ArrayList<Node> childNodeList = getXMLNode(ele, Node.ELEMENT_NODE);
		String strValue = getXMLNodeValue(ele);
		if(childNodeList.size() > 0)
			bExistChildNode = true;
		if(strValue.length() > 0)
			bExistContent = true;

		int nTag = m_XMLToken.getTokenID(ele.getNodeName());
		if(nTag == -1)
			bRet = false;
		else
		{
			if((bExistChildNode || bExistContent))
				nTag |= 0x40;
			if(!encodeEleTag(nTag))
				return false;
			if(bExistContent)
			{
				// The flag turns true only when the Meta/Type value contains "message" past index
				// 0. "text/message" (index 5) sets it, but "message" alone (index 0) does not.
				m_bVxxAsUnicode = false;
				// Only CDATA whose parent is an Item is written as opaque data, and all other
				// content is written as a string.
				if(isCDATAType(ele) && "Item".compareTo(ele.getParentNode().getNodeName()) == 0)
				{
					Node parentNode = ele.getParentNode();
					Node metaNode = getXMLChildNode(parentNode, "Meta");
					if(metaNode != null)
					{
						Node typeNode = getXMLChildNode(metaNode, "Type");
						if(typeNode != null)
						{
							String typeValue = getXMLNodeValue((Element)typeNode);
							if(typeValue.toLowerCase().lastIndexOf("message") > 0)
								m_bVxxAsUnicode = true;
						}
					}
					String strCoding = ele.getAttribute("coding");
					if(!encodeOpaqueData(strValue, strCoding))
						return false;
				}
				else if(!encodeStringAContent(strValue))
					return false;
			}

			if(bExistChildNode)
			{
				boolean bNeedEncodeChild = true;
				// A DevInf child of Data is converted by a new ConvertXML as its own document:
				// 4052 under 4051, or 4611 under 4609. It is embedded as one opaque block. Data's
				// other children are then skipped, and any other outer ID fails.
				if("Data".compareTo(ele.getNodeName()) == 0)
				{
					for(int i = 0, nCount = childNodeList.size(); i < nCount; i++)
					{
						Element childEle = (Element)childNodeList.get(i);
						if("DevInf".compareTo(childEle.getNodeName()) == 0)
						{
							bNeedEncodeChild = false;
							int nDocID = 0;
							switch(m_nDocID)
							{
							case 4051:
								nDocID = 4052;
								break;
							case 4609:
								nDocID = 4611;
								break;
							default:
								return false;
							}
							ConvertXML devxml = new ConvertXML();
							byte[] devwbxml = devxml.ConvertToWBXML(childEle, nDocID);
							if(devwbxml == null || devwbxml.length < 1)
								return false;
							if(!encodeOpaqueData(devwbxml))
								return false;
							break;
						}
					}
				}
				if(bNeedEncodeChild)
				{
					for(int i = 0, nCount = childNodeList.size(); i < nCount; i++)
					{
						Element childEle = (Element)childNodeList.get(i);
						if(!encodeElement(childEle))
							return false;
					}
				}
			}
		
			if((bExistChildNode || bExistContent))
				if(!encodeElementEnd())
					return false;

			// Restoring the saved page and table, and raising the flag, makes the next element
			// switch back to the outer page.
			if(bCodePageChanged)
			{
				m_nCodePageID = nOldCodePage;
				m_XMLToken = oldToken;
				m_bCodePageChanged = true;
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * No parsing happens here, and nDocID is not read, because the caller has already stored it.
	 */
	public boolean initEnv(Element rootEle, int nDocID) //正常返回true，否则false
	{
		boolean bRet = false;
		try
		{
			m_RootElement = rootEle;
			m_Buffer = new BinArray(512);
			bRet = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Chooses the table from nDocID but writes m_nDocID, so callers must set m_nDocID first.
	 * Unknown IDs return false before anything is written.
	 */
	protected boolean encodePubDocID(int nDocID) //正常返回true，否则false
	{
		boolean bRet = false;
		m_bCodePageChanged = true;
		m_nCodePageID = 0;
		switch(nDocID)
		{
		case 4051:
			m_XMLToken = new SyncML11Token();
			break;
		case 4609:
			m_XMLToken = new SyncML12Token();
			break;
		case 4052:
			m_XMLToken = new DevInf11Token();
			break;
		case 4611:
			m_XMLToken = new DevInf12Token();
			break;
		default:
			return bRet;
		}
		m_Buffer.setInt32(m_nDocID);
		return true;
	}

	/**
	 * The same steps as the string form, except that the ID comes from the caller instead of a
	 * DOCTYPE. encodeElement uses this for nested DevInf.
	 */
	public byte[] ConvertToWBXML(Element ele, int nDocID)
	{
		m_nDocID = nDocID;
		byte[] ret = null;
		if(!initEnv(ele, nDocID))
			return ret;
		if(!encodeWBXMLVersion())
			return ret;
		if(!encodePubDocID(nDocID))
			return ret;
		if(!encodePubDocIDByStrTbl())
			return ret;
		if(!encodeElement(m_RootElement))
			return ret;

		ret = m_Buffer.getData();
		return ret;
	}

	//以下是为xmlbuild库而写的。
	protected boolean encodeElementEx(XmlElement ele) //正常返回true，否则false
	{
		// Mirrors encodeElement step for step, including the page restore and the DevInf nesting,
		// so a change to either method usually belongs in both.
		if(m_bCodePageChanged)
		{
			m_bCodePageChanged = false;
			if(!encodeSwitchCodepage())
				return false;
		}
		boolean bRet;
		boolean bCodePageChanged = false;
		XMLToken oldToken = m_XMLToken;
		int nOldCodePage = m_nCodePageID;

		String strCodePage = ele.findAttrValue("xmlns");
		if(strCodePage != null && strCodePage.length() > 0)
		{
			int nNewCodePage = getNewCodePage(strCodePage);
			if(nNewCodePage == 0xFF)
				return false;
			if(nNewCodePage != nOldCodePage)
			{
				bCodePageChanged = true;
				m_nCodePageID = nNewCodePage;
				if(!encodeSwitchCodepage())
					return false;
			}
		}
		
		boolean bExistContent = false;
		boolean bExistChildNode = false;

		ArrayList<XmlElement> childNodeList = ele.getChildXmlElementList();
		String strValue = ele.getValue();
		// Here the child list and value may be null, and both are treated as absent.
		if(childNodeList != null && childNodeList.size() > 0)
			bExistChildNode = true;
		if(strValue != null && strValue.length() > 0)
			bExistContent = true;

		int nTag = m_XMLToken.getTokenID(ele.getName());
		if(nTag == -1)
			bRet = false;
		else
		{
			if((bExistChildNode || bExistContent))
				nTag |= 0x40;
			if(!encodeEleTag(nTag))
				return false;
			if(bExistContent)
			{
				m_bVxxAsUnicode = false;
				if(ele.IsCDATA() && "Item".compareTo(ele.getParentElement().getName()) == 0)
				{
					XmlElement parentEle = ele.getParentElement();
					XmlElement metaEle = parentEle.getChild("Meta");
					if(metaEle != null)
					{
						XmlElement typeEle = metaEle.getChild("Type");
						if(typeEle != null)
						{
							String typeValue = typeEle.getValue();
							if(typeValue.toLowerCase().lastIndexOf("message") > 0)
								m_bVxxAsUnicode = true;
						}
					}
					String strCoding = ele.findAttrValue("coding");
					if(!encodeOpaqueData(strValue, strCoding))
						return false;
				}
				else if(!encodeStringAContent(strValue))
					return false;
			}

			if(bExistChildNode)
			{
				boolean bNeedEncodeChild = true;
				if("Data".compareTo(ele.getName()) == 0)
				{
					for(int i = 0, nCount = childNodeList.size(); i < nCount; i++)
					{
						XmlElement childEle = childNodeList.get(i);
						if("DevInf".compareTo(childEle.getName()) == 0)
						{
							bNeedEncodeChild = false;
							int nDocID = 0;
							switch(m_nDocID)
							{
							case 4051:
								nDocID = 4052;
								break;
							case 4609:
								nDocID = 4611;
								break;
							default:
								return false;
							}
							ConvertXML devxml = new ConvertXML();
							byte[] devwbxml = devxml.ConvertToWBXMLEx(childEle, nDocID);
							if(devwbxml == null || devwbxml.length < 1)
								return false;
							if(!encodeOpaqueData(devwbxml))
								return false;
							break;
						}
					}
				}
				if(bNeedEncodeChild)
				{
					for(int i = 0, nCount = childNodeList.size(); i < nCount; i++)
					{
						XmlElement childEle = childNodeList.get(i);
						if(!encodeElementEx(childEle))
							return false;
					}
				}
			}
		
			if((bExistChildNode || bExistContent))
				if(!encodeElementEnd())
					return false;

			if(bCodePageChanged)
			{
				m_nCodePageID = nOldCodePage;
				m_XMLToken = oldToken;
				m_bCodePageChanged = true;
			}
			bRet = true;
		}
		return bRet;
	}
	public boolean initEnvEx(XmlElement rootEle, int nDocID)
	{
		m_RootElementEx = rootEle;
		m_Buffer = new BinArray(512);
		return true;
	}

	/**
	 * m_nDocID is set first because encodePubDocID(int) writes that field.
	 */
	public byte[] ConvertToWBXMLEx(XmlElement ele, int nDocID)
	{
		m_nDocID = nDocID;
		byte[] ret = null;
		if(!initEnvEx(ele, nDocID))
			return ret;
		if(!encodeWBXMLVersion())
			return ret;
		if(!encodePubDocID(nDocID))
			return ret;
		if(!encodePubDocIDByStrTbl())
			return ret;
		if(!encodeElementEx(m_RootElementEx))
			return ret;

		ret = m_Buffer.getData();
		return ret;
	}
	/**
	 * The ID and the starting table come from the DOCTYPE public ID, so text without a DOCTYPE
	 * returns null.
	 */
	public byte[] ConvertToWBXML(String strXML)
	{
		byte[] ret = null;
		if(!initEnv(strXML))
			return ret;
		if(!encodeWBXMLVersion())
			return ret;
		if(!encodePubDocID())
			return ret;
		if(!encodePubDocIDByStrTbl())
			return ret;
		if(!encodeElement(m_RootElement))
			return ret;

		ret = m_Buffer.getData();
		return ret;
	}
	protected boolean initXmlDocEnv(XmlDoc xmlDoc) //正常返回true，否则false
	{
		m_XmlDocEx = xmlDoc;
		m_RootElementEx = m_XmlDocEx.getRootElement();
		m_Buffer = new BinArray(512);
		return true;
	}
	protected boolean encodeXmlDocPubDocID() //正常返回true，否则false
	{
		String strPublicID = m_XmlDocEx.getDocTypeString();
		m_bCodePageChanged = true;
		m_nCodePageID = 0;
		// A match counts only at an index above 0. A doctype string that begins with the public ID
		// itself selects nothing, writes 0 and later fails in encodeSwitchCodepage.
		if(strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") > 0)
		{
			m_nDocID = 4609;
			m_XMLToken = new SyncML12Token();
		}
		else if(strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") > 0)
		{
			m_nDocID = 4611;
			m_XMLToken = new DevInf12Token();
		}
		else if(strPublicID.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") > 0)
		{
			m_nDocID = 4051;
			m_XMLToken = new SyncML11Token();
		}
		else if(strPublicID.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") > 0)
		{
			m_nDocID = 4052;
			m_XMLToken = new DevInf11Token();
		}
		else
			m_nDocID = 0;
		m_Buffer.setInt32(m_nDocID);
		return true;
	}

	/**
	 * Runs the same header steps, reading the ID from the XmlDoc's doctype string, then encodes
	 * from its root element.
	 */
	public byte[] ConvertXmlDoc2WBXML(XmlDoc xmlDoc)
	{
		byte[] ret = null;
		if(!initXmlDocEnv(xmlDoc))
			return ret;
		if(!encodeWBXMLVersion())
			return ret;
		if(!encodeXmlDocPubDocID())
			return ret;
		if(!encodePubDocIDByStrTbl())
			return ret;
		if(!encodeElementEx(m_RootElementEx))
			return ret;

		ret = m_Buffer.getData();
		return ret;
	}
}
