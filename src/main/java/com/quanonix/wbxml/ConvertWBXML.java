/*
 * Decodes a WBXML byte stream into an XmlDoc tree, and can also serialize that tree to an XML
 * string. ConvertToXmlDoc loads the bytes into m_WBXMLBuffer, then reads the header in a fixed
 * order: version, document id, charset and string table. After that it calls ParseTag until the
 * buffer is empty. The document id and the current code page choose m_XMLToken, which turns tag
 * codes into names, and m_strCodePageStr, which becomes the xmlns value. m_EleStack holds the
 * elements that are still open, and text, opaque data and new children all attach to its top.
 * Opaque DevInf payloads are decoded by a second, nested converter.
 */
package com.quanonix.wbxml;

import android.util.Log;

import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import java.util.Stack;
import java.util.Vector;

public class ConvertWBXML
{
    /**
     * Reset to false at the start of each opaque block that has an open element. It becomes true
     * only when a Meta/Type beside the Data element mentions "vmessage", so it reflects the last
     * opaque block parsed.
     */
    protected boolean	m_bVxxAsUnicode = true;

    /**
     * Read only when the document id is not positive. It is an entry position in m_strTbl, so 0
     * selects the first string.
     */
    protected int   m_nStringTblID = 0;    //byte
    /**
     * Selects the token tables and the allowed code pages. A value of 0 means the public
     * identifier must be found in the string table.
     */
    protected int   m_nDocID = 0;          //int32
    protected int   m_nCharset = 0;        //int32

    protected int   m_nWBXMLVersion = 2;

    protected XmlDoc           m_XMLDoc = new XmlDoc();
    protected BinArray         m_WBXMLBuffer = new BinArray();
    protected XMLToken         m_XMLToken = new XMLToken();
    protected Vector<String>   m_strTbl = new Vector<String>();

    protected Stack<XmlElement>	m_EleStack = new Stack<XmlElement>();

    /**
     * Used as the xmlns attribute value on the root element and wherever the code page differs
     * from the parent element's.
     */
    protected String   m_strCodePageStr = new String("");
    protected int      m_nCodePageID = 0;

    //WBXML
    protected boolean ParseWBXMLVersion()
    {
        // The byte is stored even when it is rejected; any version other than 2 makes
        // ConvertToXmlDoc return null.
        m_nWBXMLVersion = m_WBXMLBuffer.getByte();
        return m_nWBXMLVersion == 2;
    }

    protected boolean ParseWBXMLDocID()
    {
        m_nDocID = m_WBXMLBuffer.getInt32();
        // A positive id must be one of the listed values, and an unknown positive id fails. Both
        // 0x1203 and 0x1023 map to DevInf 1.2.
        if (m_nDocID > 0)
        {
            if (m_nDocID == 0x1201)
            {
                m_XMLDoc.addDocType("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                m_XMLToken = new SyncML12Token();
                m_strCodePageStr = new String("syncml:SYNCML1.2");
            }
            else if (m_nDocID == 0x1203 || m_nDocID == 0x1023)
            {
                m_XMLDoc.addDocType("DevInf", "-//SYNCML//DTD_DevInf_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                m_XMLToken = new DevInf12Token();
                m_strCodePageStr = new String("syncml:devinf");
            }
            else if (m_nDocID == 0x0FD3)
            {
                m_XMLDoc.addDocType("SyncML", "-//SYNCML//DTD_SyncML_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                m_XMLToken = new SyncML11Token();
                m_strCodePageStr = new String("syncml:SYNCML1.1");
            }
            else if (m_nDocID == 0x0FD4)
            {
                m_XMLDoc.addDocType("DevInf", "-//SYNCML//DTD_DevInf_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                m_XMLToken = new DevInf11Token();
                m_strCodePageStr = new String("syncml:devinf");
            }
            else
                return false;
        }
        else
        {
            // With an id of 0 or less, the next byte is a string table index that
            // ParseWBXMLDocIDByStringTbl resolves after the table has been read.
            m_nStringTblID = m_WBXMLBuffer.getByte();
        }

        return true;
    }

    protected boolean ParseWBXMLCharset()
    {
        // Read so the cursor moves past the charset field before the string table length.
        m_nCharset = m_WBXMLBuffer.getInt32();
        return true;
    }

    protected boolean ParseWBXMLStringTbl()
    {
        m_strTbl.clear();
        int nLen = m_WBXMLBuffer.getInt32();
        // A negative length, or one longer than the bytes left, rejects the whole document before
        // any string is read.
        if (nLen < 0 || nLen > m_WBXMLBuffer.getRemainSize())
        {
            return false;
        }

        int nIndex = 0;
        while (nIndex < nLen)
        {
            // The read is capped at the table bytes still unread, and nIndex grows by each
            // returned length. A null or empty read aborts, because otherwise nIndex would never
            // advance and the loop would not end.
            byte[] str = m_WBXMLBuffer.getStringA(nLen - nIndex);
            if (str == null || str.length <= 0)
            {
                return false;
            }
            nIndex += str.length;
            m_strTbl.add(byte2StringA(str));
        }
        return true;
    }

    protected boolean ParseStringA()
    {
        // Inline string token: the text becomes the value of the innermost open element. With no
        // open element the text is dropped, but parsing continues.
        byte[] rawStr = m_WBXMLBuffer.getStringA();
        if(rawStr.length <= 0)
        {
            return false;
        }
        if (m_EleStack.size() > 0)
        {
            XmlElement curEle = m_EleStack.lastElement();
            curEle.setValue(byte2StringA(rawStr));
        }

        return true;
    }

    protected boolean ParseSwitchPage()
    {
        // Which pages are allowed depends on the document: SyncML 1.1 and 1.2 accept page 0
        // (SyncML) and page 1 (MetInf), while DevInf accepts only page 0. For example, doc 0x1201
        // with page 1 selects MetInf12Token and sets xmlns to "syncml:metinf". Any other pair
        // fails.
        m_nCodePageID = m_WBXMLBuffer.getByte();

        switch (m_nDocID)
        {
            case 0x1201:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        m_XMLToken = new SyncML12Token();
                        m_strCodePageStr = new String("syncml:SYNCML1.2");
                        break;

                    case 0x01:
                        m_XMLToken = new MetInf12Token();
                        m_strCodePageStr = new String("syncml:metinf");
                        break;

                    default:
                        return false;
                }
                break;

            case 0x0FD3:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        m_XMLToken = new SyncML11Token();
                        m_strCodePageStr = new String("syncml:SYNCML1.1");
                        break;

                    case 0x01:
                        m_XMLToken = new MetInf11Token();
                        m_strCodePageStr = new String("syncml:metinf");
                        break;

                    default:
                        return false;
                }
                break;

            case 0x1203:
            case 0x1023:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        m_XMLToken = new DevInf12Token();
                        m_strCodePageStr = new String("syncml:devinf");
                        break;

                    default:
                        return false;
                }
                break;

            case 0x0FD4:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        m_XMLToken = new DevInf11Token();
                        m_strCodePageStr = new String("syncml:devinf");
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

    protected boolean ParseEndFlag()
    {
        // An END token with nothing open is treated as malformed input.
        if (m_EleStack.size() > 0)
        {
        	m_EleStack.pop();
        }
        else
            return false;

        return true;
    }

    /**
     * Maps each byte to the char with the same value from 0 to 255 and drops one trailing zero
     * byte. For example, {0x41,0x42,0x00} gives "AB". A null or empty array gives "".
     */
    public static String byte2StringA(byte[] binData)
    {
    	String result;
    	if (binData == null || binData.length < 1)
    	{
    		result = new String("");
    	}
    	else if (binData[binData.length - 1] == 0)
    	{
            char[] ret = new char[binData.length - 1];
    		for (int i = 0; i < (binData.length - 1); i++)
    		{
    			ret[i] = (char)binData[i];
    			ret[i] &= 0xFF;
    		}
            result = new String(ret);
    	}
    	else
    	{
            char[] ret = new char[binData.length];
    		for (int i = 0; i < binData.length; i++)
    		{
    			ret[i] = (char)binData[i];
    			ret[i] &= 0xFF;
    		}
            result = new String(ret);
    	}
    	return result;
    }

    /**
     * Reads four hex digits per character, low byte first. For example, "4100" gives low 0x41 and
     * high 0x00, which is 'A'. An input whose length is not a multiple of four makes substring
     * throw.
     */
    public static String ByteXStringW2StringW(String strData)
    {
        StringBuffer strRet = new StringBuffer();
        int i=0;
        while(i< strData.length())
        {
            int low = Integer.parseInt(strData.substring(i,i+2), 16);
            i+=2;
            int heigh = Integer.parseInt(strData.substring(i,i+2), 16);
            i+=2;
            int ch = ((heigh<<8)&0xFF00)|(low&0xFF);
            strRet.append((char)ch);
        }
        return strRet.toString();
    }

    /**
     * Decodes little-endian 16-bit units. For example, {0x41,0x00,0x3A,0x04} gives 'A' followed by
     * U+043A. The caller passes only arrays of even length.
     */
    public static String byte2XStringW(byte[] binData)
    {
        char[] ret = new char[binData.length/2];
        for (int i = 0; i < binData.length; i+=2)
        {
            int high = ((int)binData[i + 1])&0xFF;
            int low = ((int)binData[i])&0xFF;
            int code = (high<<8)|low;
            code &= 0xFFFF;
            ret[i/2] = (char)code;
        }
        return new String(ret);
    }

    public boolean getDataType()
    {
    	return m_bVxxAsUnicode;
    }

    /**
     * An opaque block with no open element fails. Otherwise the block's storage form depends on
     * the Meta/Type found near a Data element: a nested DevInf document, UTF-16 text, or
     * single-byte text.
     */
    protected boolean ParseOpaqueData()
    {
        int nLen = m_WBXMLBuffer.getInt32();
        if (nLen < 0 || nLen > m_WBXMLBuffer.getRemainSize())
        {
            return false;
        }
        byte[] data = m_WBXMLBuffer.getBinData(nLen);

        if (m_EleStack.size() > 0)
        {
            XmlElement curEle = m_EleStack.lastElement();
            boolean bDevinf = false;

            m_bVxxAsUnicode = false;
            if (curEle.getName().compareTo("Data") == 0)
            {
                XmlElement ptXml = curEle.getParentElement();
                if (ptXml != null)
                {
                	XmlElement xmlMeta = ptXml.getChild("Meta");
                    if (xmlMeta != null)
                    {
                    	XmlElement xmlType = xmlMeta.getChild("Type");
                        if (xmlType != null)
                        {
                            String strType = xmlType.getValue();
                            // lastIndexOf > 0 ignores a match at position 0. So "text/x-vmessage"
                            // qualifies, but a type that is exactly "vmessage" does not.
                            if (strType.toLowerCase().lastIndexOf("vmessage") > 0)
                            {
                                m_bVxxAsUnicode = true;
                            }
                        }
                    }
                    else
                    {
                    	// If the Data's parent has no Meta, the Meta of the grandparent is checked
                    	// instead, but only when that grandparent is a Put or Results element.
                    	ptXml = ptXml.getParentElement();
                        if (ptXml != null && (ptXml.getName().compareTo("Put") == 0 || ptXml.getName().compareTo("Results") == 0))
                        {
                        	XmlElement xmlMeta1 = ptXml.getChild("Meta");
                            if (xmlMeta1 != null)
                            {
                            	XmlElement xmlType = xmlMeta1.getChild("Type");
                                if (xmlType != null)
                                {
                                    String strType = xmlType.getValue();
                                    if (strType.toLowerCase().lastIndexOf("devinf") > 0)
                                    {
                                        bDevinf = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (bDevinf)
            {
            	// A separate instance is needed because this converter's buffer, stack and
            	// document are in the middle of a parse. If the nested parse fails, the outer
            	// parse fails too.
            	ConvertWBXML devConvert = new ConvertWBXML();
                XmlDoc doc = devConvert.ConvertToXmlDoc(data);
                if (doc == null)
                {
                    return false;
                }
                curEle.addElement(doc.getRootElement());
            }
            else if (m_bVxxAsUnicode)
            {
                // An odd byte count cannot be split into 16-bit units, so the raw bytes are stored
                // as binhex CDATA and flagged with a coding attribute.
                if (data.length  % 2 != 0)
                {
                    curEle.addAttr("coding", "binhex");
                    curEle.setCDATABinHexValue(data);
                }
                else
                {
                    curEle.setCDATAValue(byte2XStringW(data));
                }
            }
            else
            {
                // Any other payload is kept as single-byte text via byte2StringA.
                curEle.setCDATAValue(byte2StringA(data));
            }
        }
        else
            return false;

        return true;
    }

    protected String getTagName(int nTag)
    {
        // Names depend on whichever token table the current document id and code page selected
        // last.
        return m_XMLToken.getTokenTag(nTag);
    }

    protected String getNewCodePageStr()
    {
        // Gives the same page-to-namespace mapping as ParseSwitchPage, but returns null instead of
        // failing for pairs not listed, including document id 0x1023.
        String strRet = null;

        switch (m_nDocID)
        {
            case 0x1201:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        strRet = "syncml:SYNCML1.2";
                        break;

                    case 0x01:
                        strRet = "syncml:metinf";
                        break;
                }
                break;

            case 0x0FD3:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        strRet = "syncml:SYNCML1.1";
                        break;

                    case 0x01:
                        strRet = "syncml:metinf";
                        break;
                }
                break;

            case 0x1203:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        strRet = "syncml:devinf";
                        break;
                }
                break;

            case 0x0FD4:
                switch (m_nCodePageID)
                {
                    case 0x00:
                        strRet = "syncml:devinf";
                        break;
                }
                break;
        }

        return strRet;
    }

    protected boolean ParseTagContent(int nTag)
    {
        boolean bExistAttr = false;
        boolean bExistContent = false;

        // Tag byte layout: bit 0x80 flags attributes and bit 0x40 flags content. For example, 0x6D
        // has content and tag code 0x2D.
        if ((nTag & 0x80) == 0x80)
            bExistAttr = true;

        if ((nTag & 0x40) == 0x40)
            bExistContent = true;

        int nRealTag = nTag&0x3F;
        String strTag = getTagName(nRealTag);
        if (bExistAttr)
        {
        	Log.d("wbxml", "convert->ParseTagContent");
        }

        // Open elements are tracked on a stack to build the XML tree
        XmlElement ele = new XmlElement(strTag);
        // The namespace is the code page active when the tag is read, which lets a child be
        // compared with its parent after a SWITCH_PAGE.
        ele.setNameSpace(m_nCodePageID);
        if (m_EleStack.size() > 0)
        {
            //Level > 1
            //Find parent
        	XmlElement curEle = m_EleStack.lastElement();
            if (curEle.getNameSpace() != ele.getNameSpace())
            {
                ele.addAttr("xmlns", m_strCodePageStr);
            }
            ele.setParentElement(curEle);
            curEle.addElement(ele);
        }
        else
        {
            //Level 1
            ele.setParentElement(null);
            // The root always gets an xmlns, so the output declares the namespace of the first
            // code page.
            ele.addAttr("xmlns", m_strCodePageStr);
            m_XMLDoc.setRootElement(ele);
        }

        // Only elements with content are pushed. Empty elements are attached to their parent but
        // never opened, so no END token is consumed for them.
        if (bExistContent)
        {
        	m_EleStack.push(ele);
        }

        return true;
    }

    protected boolean ParseTag()
    {
        int nTag = m_WBXMLBuffer.getByte();
        boolean ret = false;
        // Global tokens: 0x03 is an inline string, 0x00 is SWITCH_PAGE, 0x01 is END and 0xC3 is
        // OPAQUE. Every other byte is read as a tag.
        if (nTag == 0x03)
        {
            ret = ParseStringA();
        }
        else if (nTag == 0x00)
        {
            ret = ParseSwitchPage();
        }
        else if (nTag == 0x01)
        {
            ret = ParseEndFlag();
        }
        else if (nTag == 0xC3)
        {
            ret = ParseOpaqueData();
        }
        else
        {
            ret = ParseTagContent(nTag);
        }

        return ret;
    }

    protected boolean ParseWBXMLDocIDByStringTbl()
    {
        // Charset and string table are always read here, after the document id, whatever that id
        // was.
        if (!ParseWBXMLCharset())
            return false;

        if (!ParseWBXMLStringTbl())
            return false;

        if (m_strTbl.size() > 0 && m_nDocID == 0)
        {
            // An index past the end of the table rejects the document instead of throwing.
            if (m_nStringTblID < 0 || m_nStringTblID >= m_strTbl.size())
                return false;
            String strDocType = m_strTbl.get(m_nStringTblID);
            // Spaces become underscores so that a table entry such as "-//SYNCML//DTD SyncML
            // 1.2//EN" matches the underscored identifiers below.
            strDocType = strDocType.replace(' ', '_');
            // The test is whether the known identifier contains the table string, and the branches
            // are checked in order, so the first identifier that contains the string decides the
            // document id.
            if ("-//SYNCML//DTD_SyncML_1.2//EN".indexOf(strDocType, 0) >= 0)
            {
                m_nDocID = 0x1201;    //SyncML1.2
                m_XMLDoc.addDocType("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                m_XMLToken = new SyncML12Token();
                m_strCodePageStr = new String("syncml:SYNCML1.2");
            }
            else if ("-//SYNCML//DTD_DevInf_1.2//EN".indexOf(strDocType, 0) >= 0)
            {
                m_nDocID = 0x1203;    //DevInf1.2
                m_XMLDoc.addDocType("DevInf", "-//SYNCML//DTD_DevInf_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                m_XMLToken = new DevInf12Token();
                m_strCodePageStr = new String("syncml:devinf");
            }
            else if ("-//SYNCML//DTD_SyncML_1.1//EN".indexOf(strDocType, 0) >= 0)
            {
                m_nDocID = 0x0FD3;    //SyncML1.1
                m_XMLDoc.addDocType("SyncML", "-//SYNCML//DTD_SyncML_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                m_XMLToken = new SyncML11Token();
                m_strCodePageStr = new String("syncml:SYNCML1.1");
            }
            else if ("-//SYNCML//DTD_DevInf_1.1//EN".indexOf(strDocType, 0) >= 0)
            {
                m_nDocID = 0x0FD4;    //DevInf1.1
                m_XMLDoc.addDocType("DevInf", "-//SYNCML//DTD_DevInf_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                m_XMLToken = new DevInf11Token();
                m_strCodePageStr = new String("syncml:devinf");
            }
            else
                return false;
        }

        return true;
    }

    /**
     * Each call resets the document and stack and loads new data. The returned object is this
     * converter's own m_XMLDoc, the same instance the next call starts by clearing. A failure at
     * any header step or tag returns null.
     */
    public XmlDoc ConvertToXmlDoc(byte[] cWBXMLDataStream)
    {
        //Initialize
        m_XMLDoc.clearContent();
        m_EleStack.clear();
        m_WBXMLBuffer.setData(cWBXMLDataStream);

        //Header
        if (!ParseWBXMLVersion())
            return null;

        if (!ParseWBXMLDocID())
            return null;

        if (!ParseWBXMLDocIDByStringTbl())
            return null;

        //Body
        while (m_WBXMLBuffer.getRemainSize() > 0)
        {
            if (!ParseTag())
                return null;
        }

        return m_XMLDoc;
    }

    //convert WBXML data into an XML string
    public String ConvertToXML(byte[] cWBXMLDataStream)
    {
    	// Returns null whenever ConvertToXmlDoc does; otherwise returns the serialized tree.
    	XmlDoc doc = ConvertToXmlDoc(cWBXMLDataStream);
    	if (doc == null)
    	{
    		return null;
    	}
    	return doc.getXmlString();
    }
}
