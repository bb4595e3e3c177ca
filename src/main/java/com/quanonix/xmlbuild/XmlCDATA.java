package com.quanonix.xmlbuild;

import com.quanonix.util.PacketLogger;

/**
 * An element's value: text, or bytes, whose text form is binhex (two upper-case hex digits a
 * byte; ConvertXML reads it back with binHex2byte).
 */
public class XmlCDATA {

    protected String m_strValue = null;
    protected byte[] m_binValue = null;

    public XmlCDATA()
    {
    }
    public XmlCDATA(String strValue)
    {
        m_strValue = strValue;
    }
    public XmlCDATA(byte[] binValue)
    {
        m_binValue = binValue;
    }

    /** 0 when there is no value. */
    public int getLen()
    {
        if (m_binValue != null)
            return m_binValue.length;
        return m_strValue == null ? 0 : m_strValue.length();
    }
    public String getValue()
    {
        if (m_binValue == null)
            return m_strValue;
        StringBuilder hex = new StringBuilder();
        for (byte b : m_binValue)
            hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }
    public void setValue(String strValue)
    {
        m_strValue = strValue;
        m_binValue = null;
    }
    public void setCDATA(byte[] binValue)
    {
        m_binValue = binValue;
        m_strValue = null;
    }
    public byte[] getCDATA()
    {
        return m_binValue;
    }

    public static void LogBinData(String strTag, byte[] binData)
    {
        PacketLogger.dump(strTag, binData);
    }
}
