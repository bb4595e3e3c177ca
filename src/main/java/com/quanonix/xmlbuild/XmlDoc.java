package com.quanonix.xmlbuild;

import java.io.StringWriter;

/**
 * An xmlbuild document: the DOCTYPE line, the encoding of the XML declaration (none when null) and
 * the root element.
 */
public class XmlDoc {

    protected String     m_strDocType = "";
    protected String     m_strFormat = null;
    protected XmlElement m_RootElement = null;

    public XmlDoc()
    {
    }

    public void addDocType(String strRoot, String strPublicID, String strSystemURI)
    {
        m_strDocType = "<!DOCTYPE " + strRoot + " PUBLIC \"" + strPublicID + "\" \"" + strSystemURI + "\">";
    }
    public String getDocTypeString()
    {
        return m_strDocType;
    }
    public void setDocTypeString(String strDocType)
    {
        m_strDocType = strDocType;
    }
    public String getFormat()
    {
        return m_strFormat;
    }
    public void setFormat(String strFormat)
    {
        m_strFormat = strFormat;
    }
    public XmlElement getRootElement()
    {
        return m_RootElement;
    }
    public void setRootElement(XmlElement element)
    {
        m_RootElement = element;
    }
    public void clearContent()
    {
        m_strDocType = "";
        m_RootElement = null;
    }

    public void getXmlString(StringWriter output)
    {
        if (m_strFormat != null)
            output.write("<?xml version=\"1.0\" encoding=\"" + m_strFormat + "\"?>\r\n");
        output.write(m_strDocType);
        output.write("\r\n");
        if (m_RootElement != null)
            m_RootElement.getXmlString(output);
    }
    public String getXmlString()
    {
        StringWriter output = new StringWriter();
        getXmlString(output);
        return output.toString();
    }
}
