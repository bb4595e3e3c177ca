package com.quanonix.wbxml;

import com.quanonix.xmlbuild.XmlDoc;

/** One-call forms of ConvertXML and ConvertWBXML. */
public class Convert
{
	public static byte[] ConvertXML2WBXML(String strXML)
	{
		return new ConvertXML().ConvertToWBXML(strXML);
	}

	public static XmlDoc ConvertWBXML2XmlDoc(byte[] wbxml)
	{
		return new ConvertWBXML().ConvertToXmlDoc(wbxml);
	}

	public static byte[] ConvertXmlDoc2WBXML(XmlDoc xmlDoc)
	{
		return new ConvertXML().ConvertXmlDoc2WBXML(xmlDoc);
	}
}
