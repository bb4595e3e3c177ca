/*
 * Holds one attribute name and value and renders them as name="value" text, either appended to a
 * StringWriter or returned as a String.
 */
package com.quanonix.xmlbuild;

import java.io.StringWriter;

public class XmlAttr {

    protected String m_strName;
    protected String m_strValue;

    public XmlAttr()
    {
        m_strName = null;
        m_strValue = null;
    }
    public XmlAttr(String strName,String strValue)
    {
        m_strName  = strName;
        m_strValue = strValue;
    }
    public XmlAttr(String strName)
    {
        m_strName  = strName;
        m_strValue = null;
    }

    public void setName(String strName)
    {
        m_strName  = strName;
    }
    public void setValue(String strValue)
    {
        m_strValue  = strValue;
    }

    public String getName()
    {
        return m_strName;
    }

    public String getValue()
    {
        return m_strValue;
    }

    public void getXmlString(StringWriter output)
    {
        output.write(m_strName);
        output.write("=\"");
        // A null value renders as empty quotes, e.g. name="", and a non-null value is copied in
        // verbatim.
        if(null!=m_strValue)
            output.write(m_strValue);
        output.write("\"");
    }
    public String getXmlString() {
        String strRet;
        // Unlike the writer overload, a null name yields a null result instead of any text.
        if(null==m_strName ){
            strRet = null;
        }
        else {
            strRet =  m_strName;
            strRet = strRet + "=\"";
            if(m_strValue!=null)
                strRet = strRet + m_strValue;
            strRet = strRet + "\"";
        }
        return strRet;
    }
}
