package com.quanonix.syncml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanonix.wbxml.Convert;
import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's side of a SyncML session: the phone's message in, as WBXML, the reply out. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	static final String HEAD = "<!DOCTYPE SyncML PUBLIC \"-//SYNCML//DTD_SyncML_1.2//EN\" \"x\">"
			+ "<SyncML xmlns=\"syncml:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto>"
			+ "<SessionID>9</SessionID><MsgID>%d</MsgID><Target><LocURI>PC Suite</LocURI></Target>"
			+ "<Source><LocURI>IMEI:3550</LocURI></Source></SyncHdr><SyncBody>";

	static XmlDoc message(int id, String body) {
		return Convert.ConvertWBXML2XmlDoc(Convert.ConvertXML2WBXML(String.format(HEAD, id) + body + "<Final/></SyncBody></SyncML>"));
	}

	/** Cmd and Data of each Status of the reply, as "Cmd=Data". */
	static ArrayList<String> statuses(XmlDoc reply) {
		ArrayList<String> list = new ArrayList<String>();
		for (XmlElement status : reply.getRootElement().getChild("SyncBody").getChildList("Status")) {
			list.add(status.getChild("Cmd").getValue() + "=" + status.getChild("Data").getValue());
		}
		return list;
	}

	@Test
	public void alertSyncAddAndFinalAreAnsweredAndTheNextStatusMessageEndsTheSession() {
		Parser parser = new Parser();
		parser.setAlertStatus("200");
		XmlDoc reply = parser.ParseAndBuildSyncMLDoc(message(1,
				"<Alert><CmdID>1</CmdID><Data>200</Data><Item><Target><LocURI>./contacts</LocURI></Target>"
				+ "<Source><LocURI>./C/Contacts.cdb</LocURI></Source>"
				+ "<Meta><Anchor xmlns=\"syncml:metinf\"><Last>0</Last><Next>7</Next></Anchor></Meta></Item></Alert>"
				+ "<Sync><CmdID>2</CmdID><Target><LocURI>./contacts</LocURI></Target><Source><LocURI>./C/Contacts.cdb</LocURI></Source>"
				+ "<Add><CmdID>3</CmdID><Item><Source><LocURI>12</LocURI></Source>"
				+ "<Meta><Type xmlns=\"syncml:metinf\">text/x-vcard</Type></Meta>"
				+ "<Data><![CDATA[BEGIN:VCARD\nN:Doe;Jane\nEND:VCARD]]></Data></Item></Add></Sync>"));

		assertEquals("[SyncHdr=200, Alert=200, Sync=200, Add=201]", statuses(reply).toString());
		XmlElement body = reply.getRootElement().getChild("SyncBody");
		assertEquals("7", body.getChildList("Status").get(1).getChild("Item").getChild("Data").getChild("Anchor").getChild("Next").getValue());
		// all items came with Final: the app's (empty) Sync goes to the phone's database
		assertEquals("./C/Contacts.cdb", body.getChild("Sync").getChild("Target").getChild("LocURI").getValue());
		assertNotNull(body.getChild("Final"));
		assertEquals("BEGIN:VCARD\nN:Doe;Jane\nEND:VCARD", parser.getItemStorage().getInItemArray().get(0).getVxxString());
		assertTrue(!parser.SyncFinished());

		// the reply goes out as WBXML and the phone answers it with statuses only
		assertNotNull(Convert.ConvertXmlDoc2WBXML(reply));
		reply = parser.ParseAndBuildSyncMLDoc(message(2,
				"<Status><CmdID>1</CmdID><MsgRef>1</MsgRef><CmdRef>5</CmdRef><Cmd>Sync</Cmd><Data>200</Data></Status>"));
		assertEquals("[SyncHdr=200]", statuses(reply).toString());
		assertTrue(parser.SyncFinished());
	}

	@Test
	public void aFailedStatusFromThePhoneGetsNoReply() {
		Parser parser = new Parser();
		assertNull(parser.ParseAndBuildSyncMLDoc(message(1,
				"<Status><CmdID>1</CmdID><MsgRef>1</MsgRef><CmdRef>0</CmdRef><Cmd>SyncHdr</Cmd><Data>511</Data></Status>")));
		assertEquals("511", parser.getErrorCode());
	}
}
