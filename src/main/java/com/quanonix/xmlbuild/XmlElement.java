/*
 * Models one node of an XML tree that callers build in memory and then serialize to text. Each
 * element has a name, an optional attribute list, an optional child list, and an optional value
 * held in an XmlCDATA object whose kind is tracked by an XmlConst code. The add methods append to
 * lists created on first use, and the value setters switch the kind. Either getXmlString overload
 * walks the tree depth-first, writing children before the closing tag and ending each element with
 * CRLF. Child lookups by name ignore case, while attribute lookup does not.
 */
package com.quanonix.xmlbuild;

import java.io.StringWriter;
import java.util.ArrayList;

public class XmlElement {

    /**
     * Returns the live child list itself, or null if nothing was ever added; changes made through
     * it alter this element's output.
     */
    public ArrayList<XmlElement> getChildXmlElementList()
    {
        return m_ChildList;
    }
    /**
     * Scans attributes in insertion order with a case-sensitive compare and returns the first
     * match's value; null means either no such attribute or one whose value is null.
     */
    public String findAttrValue(String attrName)
    {
        String ret = null;
        if(m_AttrList!=null)
        {
            int nCount = m_AttrList.size();
            for (int i= 0;i < nCount;i++)
            {
                if(attrName.compareTo(m_AttrList.get(i).getName())==0)
                {
                    ret = m_AttrList.get(i).getValue();
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Defaults to 0, since no constructor assigns it.
     */
    protected int                     m_nNameSpace;
    protected String                  m_strName;
    /**
     * Null until a value constructor or setter creates it; later setters reuse the same holder.
     */
    protected XmlCDATA                m_strValue;
    /**
     * One of the XmlConst codes; the default constructor's 0 equals TXT_VALUE.
     */
    protected int                     m_nValType;
    /**
     * Both lists stay null until the first addAttr or addElement call, so readers must handle null
     * as well as empty.
     */
    protected ArrayList<XmlAttr>      m_AttrList;
    protected ArrayList<XmlElement>   m_ChildList;
    /**
     * None of the addElement overloads set this, so it stays null unless setParentElement is
     * called.
     */
    protected XmlElement              m_ParentElement;

    public XmlElement()
    {
        m_strName  =   null;
        m_strValue =   null;
        m_nValType  =  0;
        m_AttrList =   null;
        m_ChildList =  null;
        m_ParentElement = null;
    }
    public XmlElement(String strName,String strValue)
    {
        m_strName  = strName;
        m_strValue = new XmlCDATA(strValue);
        m_nValType  =  XmlConst.TXT_VALUE;
        m_AttrList =   null;
        m_ChildList =  null;
        m_ParentElement = null;
    }
    /**
     * Binary content is tagged CDATA_VALUE here, while setCDATABinHexValue tags it
     * CDATA_BIN_VALUE; serialization treats the two alike.
     */
    public XmlElement(String strName,byte[] binData)
    {
        m_strName  = strName;
        m_strValue = new XmlCDATA(binData);
        m_nValType  = XmlConst.CDATA_VALUE;
        m_AttrList =   null;
        m_ChildList =  null;
        m_ParentElement = null;
    }
    /**
     * No value holder is made, so this element renders self-closing, e.g. <Final/>, until a value
     * or child is added.
     */
    public XmlElement(String strName)
    {
        m_strName = strName;
        m_strValue = null;
        m_nValType  = XmlConst.TXT_VALUE;
        m_AttrList =   null;
        m_ChildList =  null;
        m_ParentElement = null;
    }
    public int getNameSpace()
    {
        return m_nNameSpace;
    }
    public void  setNameSpace(int nNameSpace)
    {
        m_nNameSpace = nNameSpace;
    }
    public void  setParentElement(XmlElement element)
    {
        m_ParentElement = element;
    }
    public XmlElement getParentElement()
    {
        return m_ParentElement;
    }


    /**
     * Writes the opening tag and attributes, then one of three shapes: children between open and
     * close tags, with the value ignored; the value between tags; or a self-closing tag when there
     * is no value holder or its getLen() is 0. For example, an Item whose Data child was set with
     * setCDATAValue("abc") gives <Item>CRLF<Data><![CDATA[abc]]></Data>CRLF</Item>CRLF if getLen()
     * is positive.
     */
    public void getXmlString(StringWriter output) {
        int     i;
        XmlAttr attr;
        XmlElement             ele;

        output.write("<");
        output.write(m_strName);

        if(null!=m_AttrList)
        {
            if(m_AttrList.size()>0) {
                if(m_AttrList.size()>0)
                {
                    int nCount = m_AttrList.size();
                    for (i= 0;i<nCount;i++)
                    {
                        // Each attribute is preceded by one space, giving e.g. <Meta a="1" b="2".
                        output.write(" ");
                        attr = m_AttrList.get(i) ;
                        attr.getXmlString(output);
                    }
                }
            }
        }
        // An empty child list falls through to the same value-or-self-closing output as a null
        // list; children, when present, start on a new line without indentation.
        if(null!=m_ChildList)
        {
            if(m_ChildList.size()>0) {
                output.write(">\r\n");

                int nCount = m_ChildList.size();
                for (i= 0;i < nCount;i++)
                {
                    ele = m_ChildList.get(i);
                    ele.getXmlString(output);
                }
                output.write("</");
                output.write(m_strName);
                output.write(">\r\n");
            }
            else
            {
                if(m_strValue!=null && m_strValue.getLen()>0)
                {
                    output.write(">");
                    // Both CDATA kinds take this path, while a text-kind value is written directly
                    // even when the element is named Data.
                    if((m_nValType ==XmlConst.CDATA_VALUE) || (m_nValType ==XmlConst.CDATA_BIN_VALUE))
                    {
                        // only "Data" elements are wrapped in a CDATA section
                        if(m_strName.compareTo("Data")==0)
                        {
                            output.write("<![CDATA[");
                            output.write(m_strValue.getValue());
                            output.write("]]>");
                        }
                        else{
                            output.write(m_strValue.getValue());
                        }
                    }
                    else
                        output.write(m_strValue.getValue());
                    output.write("</");
                    output.write(m_strName);
                    output.write(">\r\n");
                }
                else
                {
                    output.write("/>\r\n");
                }

            }
        }
        else
        {
            // Reached when no child list was ever created; output matches the empty-list branch
            // above.
            if(m_strValue!=null && m_strValue.getLen()>0)
            {
                output.write(">");
                if((m_nValType ==XmlConst.CDATA_VALUE) || (m_nValType ==XmlConst.CDATA_BIN_VALUE))
                {
                    // The name check is case-sensitive, so an element named "data" gets no CDATA
                    // wrapper.
                    if(m_strName.compareTo("Data")==0)
                    {
                        output.write("<![CDATA[");
                        output.write(m_strValue.getValue());
                        output.write("]]>");
                    }
                    else{
                        output.write(m_strValue.getValue());
                    }
                }
                else
                    output.write(m_strValue.getValue());
                output.write("</");
                output.write(m_strName);
                output.write(">\r\n");

            }
            else
            {
                output.write("/>\r\n");
            }

        }
    }
    /**
     * Builds the same text as the StringWriter overload by string concatenation, recursing into
     * each child's getXmlString() result.
     */
    public String getXmlString() {
        String                 strXml;
        int                    i;
        XmlAttr                attr;
        XmlElement             ele;

        strXml = new String();

        strXml = "<";
        strXml = strXml + m_strName;

        if(null!=m_AttrList)
        {
            if(m_AttrList.size()>0) {
                if(m_AttrList.size()>0)
                {
                    int nCount = m_AttrList.size();
                    for (i= 0;i<nCount;i++)
                    {
                        strXml = strXml + " ";
                        attr = m_AttrList.get(i) ;
                        strXml = strXml + attr.getXmlString();
                    }
                }
            }
        }
        if(null!=m_ChildList)
        {
            if(m_ChildList.size()>0) {
                strXml = strXml +  ">\r\n";

                int nCount = m_ChildList.size();
                for (i= 0;i < nCount;i++)
                {
                    ele = m_ChildList.get(i);
                    // Each child's whole string, including its trailing CRLF, is appended before
                    // the parent's closing tag.
                    strXml = strXml + ele.getXmlString();
                }
                strXml = strXml + "</";
                strXml = strXml + m_strName;
                strXml = strXml + ">\r\n";
            }
            else
            {
                if(m_strValue!=null && m_strValue.getLen()>0)
                {
                    strXml = strXml + ">";
                    if((m_nValType ==XmlConst.CDATA_VALUE) || (m_nValType ==XmlConst.CDATA_BIN_VALUE))
                    {
                        // only "Data" elements are wrapped in a CDATA section
                        if(m_strName.compareTo("Data")==0)
                        {
                            strXml = strXml + "<![CDATA[";
                            strXml = strXml + m_strValue.getValue();
                            strXml = strXml + "]]>";
                        }
                        else{
                            strXml = strXml + m_strValue.getValue();
                        }
                    }
                    else
                        strXml = strXml + m_strValue.getValue();
                    strXml = strXml + "</";
                    strXml = strXml + m_strName;
                    strXml = strXml + ">\r\n";
                }
                else
                {
                    strXml = strXml + "/>\r\n";
                }

            }
        }
        else
        {
            if(m_strValue!=null && m_strValue.getLen()>0)
            {
                strXml = strXml + ">";
                if((m_nValType ==XmlConst.CDATA_VALUE) || (m_nValType ==XmlConst.CDATA_BIN_VALUE))
                {
                    if(m_strName.compareTo("Data")==0)
                    {
                        strXml = strXml + "<![CDATA[";
                        strXml = strXml + m_strValue.getValue();
                        strXml = strXml + "]]>";
                    }
                    else{
                        strXml = strXml + m_strValue.getValue();
                    }
                }
                else
                    strXml = strXml + m_strValue.getValue();
                strXml = strXml + "</";
                strXml = strXml + m_strName;
                strXml = strXml + ">\r\n";

            }
            else
            {
                strXml = strXml + "/>\r\n";
            }

        }
        return strXml;
    }
    /**
     * Appends the given element as is; the same element may be added more than once, and its
     * parent link is left unchanged.
     */
    public void addElement(XmlElement ele)
    {
        if(m_ChildList==null)
            m_ChildList = new ArrayList<XmlElement>();
        m_ChildList.add(ele);
    }
    /**
     * Appends every element of the list, in order, after any existing children.
     */
    public void addElement(ArrayList<XmlElement> eleList)
    {
        if(m_ChildList==null)
            m_ChildList = new ArrayList<XmlElement>();
        m_ChildList.addAll(eleList);
    }
    /**
     * Creates a valueless text-kind child, the same as new XmlElement(strName), and returns it so
     * the caller can fill it.
     */
    public XmlElement addElement(String strName)
    {
        XmlElement ele =  new XmlElement();
        ele.setName(strName);
        if(m_ChildList==null)
            m_ChildList = new ArrayList<XmlElement>();
        m_ChildList.add(ele);
        return ele;
    }
    /**
     * Creates a text-kind child and returns it; the parent keeps the reference, so later changes
     * to it show in output.
     */
    public XmlElement addElement(String strName,String strValue)
    {
        XmlElement ele =  new XmlElement(strName,strValue);
        if(m_ChildList==null)
            m_ChildList = new ArrayList<XmlElement>();
        m_ChildList.add(ele);
        return ele;
    }

    /**
     * No check for an existing name: two attributes with one name are both written, and
     * findAttrValue returns the earlier one.
     */
    public void addAttr(XmlAttr Attr)
    {
        if(m_AttrList==null)
            m_AttrList = new ArrayList<XmlAttr>();
        m_AttrList.add(Attr);
    }
    public XmlAttr addAttr(String strName,String strValue)
    {
        XmlAttr attr = new XmlAttr();
        attr.setName(strName);
        attr.setValue(strValue);
        if(m_AttrList==null)
            m_AttrList = new ArrayList<XmlAttr>();
        m_AttrList.add(attr);
        return attr;
    }
    public int getValueType()
    {
        return m_nValType;
    }

    public void setName(String strName)
    {
        m_strName  = strName;
    }
    public String getName()
    {
        return m_strName;
    }
    /**
     * Reuses the existing value holder, if any, and marks the value as text, which overrides an
     * earlier CDATA kind.
     */
    public void setValue(String strValue)
    {
        if(m_strValue==null )
            m_strValue = new XmlCDATA();
        m_strValue.setValue(strValue);
        m_nValType  = XmlConst.TXT_VALUE;
    }
    /**
     * Stores bytes through setCDATA and marks the kind CDATA_BIN_VALUE; the serializers still read
     * it through the holder's getValue().
     */
    public void setCDATABinHexValue(byte[] binValue)
    {
        if(m_strValue==null )
            m_strValue = new XmlCDATA();
        m_strValue.setCDATA(binValue);
        m_nValType = XmlConst.CDATA_BIN_VALUE;
    }
    /**
     * Uses the same holder as setValue but marks the kind CDATA_VALUE, so a Data element's text is
     * wrapped in a CDATA section when written.
     */
    public void setCDATAValue(String strValue)
    {
        if(m_strValue==null )
            m_strValue = new XmlCDATA();
        m_strValue.setValue(strValue);
        m_nValType = XmlConst.CDATA_VALUE;
    }
    /**
     * True for either CDATA kind, including values set by the byte-array constructor.
     */
    public  boolean IsCDATA()
    {
        return (m_nValType ==XmlConst.CDATA_VALUE)||(m_nValType ==XmlConst.CDATA_BIN_VALUE);
    }
    /**
     * Null when no value holder exists, e.g. after the name-only constructor.
     */
    public String  getValue()
    {
        String ret  = null;
        if(m_strValue!=null)
            ret = m_strValue.getValue();
        return ret;
    }
    public byte[]  getCDATAValue()
    {
        byte[] ret  = null;
        if(m_strValue!=null)
            ret = m_strValue.getCDATA();
        return ret;
    }

    /**
     * Returns the first child whose name matches ignoring case, e.g. getChild("data") finds a
     * child named Data; null when there are no children or no match.
     */
    public XmlElement  getChild(String strChildNodeName)
    {
        XmlElement           cld;
        XmlElement           ret = null;

        if(m_ChildList==null)
            return ret;
        int nCount = m_ChildList.size();
        for (int i= 0;i < nCount;i++)
        {
            cld = m_ChildList.get(i);
            if(cld.getName().compareToIgnoreCase(strChildNodeName)==0)
            {
                ret = cld;
                break;
            }
        }
        return ret;
    }
    /**
     * Collects every case-insensitive match, in child order, into a new list; returns null, not an
     * empty list, when nothing matches.
     */
    public ArrayList<XmlElement>  getChildList(String strChildNodeName)
    {
        XmlElement                cld;
        ArrayList<XmlElement>     ret = null;

        if(m_ChildList==null)
            return ret;
        int nCount = m_ChildList.size();
        for (int i= 0;i < nCount;i++)
        {
            cld = m_ChildList.get(i);
            if(cld.getName().compareToIgnoreCase(strChildNodeName)==0)
            {
                if(ret==null)
                    ret = new ArrayList<XmlElement>();
                ret.add(cld);
            }
        }
        return ret;
    }

}
