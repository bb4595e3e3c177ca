package com.quanonix.wbxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import org.junit.Test;

/** A SyncML message written as XML, encoded to WBXML and read back: the vCard travels as opaque bytes. */
public class ConvertXMLTest {

	// line ends as an XML parser hands CDATA on
	static final String VCARD = "BEGIN:VCARD\nVERSION:2.1\nN:Doe;Jane\nTEL;CELL:+4912345\nEND:VCARD";

	static final String MESSAGE = "<?xml version=\"1.0\"?>"
			+ "<!DOCTYPE SyncML PUBLIC \"-//SYNCML//DTD_SyncML_1.2//EN\" \"http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd\">"
			+ "<SyncML xmlns=\"syncml:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto>"
			+ "<SessionID>1</SessionID><MsgID>2</MsgID><Target><LocURI>PC Suite</LocURI></Target>"
			+ "<Source><LocURI>IMEI:3550</LocURI></Source></SyncHdr><SyncBody><Sync><CmdID>1</CmdID>"
			+ "<Add><CmdID>2</CmdID><Item><Source><LocURI>7</LocURI></Source>"
			+ "<Meta><Type xmlns=\"syncml:metinf\">text/x-vcard</Type></Meta>"
			+ "<Data><![CDATA[" + VCARD + "]]></Data></Item></Add></Sync><Final/></SyncBody></SyncML>";

	@Test
	public void syncMLMessageWithAVCardRoundTrips() {
		byte[] wbxml = new ConvertXML().ConvertToWBXML(MESSAGE);
		// version 1.2 header: WBXML 2, public id 0x1201 (mb_u_int32 A4 01), UTF-8 (106), no string table
		assertArrayEquals(new byte[] { 0x02, (byte) 0xA4, 0x01, 0x6A, 0x00 }, java.util.Arrays.copyOf(wbxml, 5));

		XmlDoc doc = new ConvertWBXML().ConvertToXmlDoc(wbxml);
		assertTrue(doc.getDocTypeString().contains("\"-//SYNCML//DTD_SyncML_1.2//EN\""));
		XmlElement root = doc.getRootElement();
		assertEquals("syncml:SYNCML1.2", root.findAttrValue("xmlns"));
		assertEquals("IMEI:3550", root.getChild("SyncHdr").getChild("Source").getChild("LocURI").getValue());
		XmlElement item = root.getChild("SyncBody").getChild("Sync").getChild("Add").getChild("Item");
		assertEquals("syncml:metinf", item.getChild("Meta").getChild("Type").findAttrValue("xmlns"));
		assertEquals("text/x-vcard", item.getChild("Meta").getChild("Type").getValue());
		assertEquals(VCARD, item.getChild("Data").getValue());

		// and the tree encodes again to the same bytes
		assertArrayEquals(wbxml, new ConvertXML().ConvertXmlDoc2WBXML(doc));
	}
}
