/*
 * Turns one incoming SyncML 1.1 or 1.2 message tree into the reply message tree, acting as the
 * answering side of a sync session. ParseAndBuildSyncMLDoc checks the doc type and root,
 * ParseAndBuildSyncMLElement walks SyncHdr and SyncBody, and each command parser appends a Status
 * element to statusList. ParseAndBuildSyncBody then writes those statuses out ahead of any
 * Results, Alert or Sync it builds. Session state is carried between messages in the Parameter
 * object, above all an app status number that steps through 0, 5, 10, 20, 25, 27, 30, 35 and 40 as
 * headers, Alerts, Syncs and Final arrive, while received item data is passed to ItemStorage. A
 * parser that returns false or null makes the whole call return null instead of a partial reply.
 */
package com.quanonix.syncml;

import android.util.Log;

import com.quanonix.xmlbuild.XmlDoc;
import com.quanonix.xmlbuild.XmlElement;

import java.util.ArrayList;

/**
 * One instance holds the state of one session. commandID and statusList are rebuilt for each
 * message, while parameter, itemStorage and DataStore carry over between calls. The stage logic
 * therefore only works if the same instance sees every message of the session in order.
 */
public class Parser {	
	/**
	 * Holds the Data value of the last received Status whose code did not start with '2'. It stays
	 * "" until such a Status arrives, and nothing in ParseAndBuildSyncMLDoc clears it again.
	 */
	protected String errorCode = "";
	/**
	 * When false, CTCap entries in a received DataStore are neither validated nor copied into the
	 * DataStore sent back.
	 */
	protected boolean includeCTCap = false;
	/**
	 * Holds the code placed in the Data of the Status that answers every received Alert;
	 * setAlertStatus changes it for later messages.
	 */
	protected String alertStatus = "508";	
	/**
	 * Decides whether a Final element closes each SyncBody. Nothing in this class assigns it after
	 * initialisation, so every body built here ends with Final.
	 */
	protected boolean commandFinished = true;
	/**
	 * Holds the DataStore element built from the client's last Put DevInf. BuildDevInf needs it,
	 * and ParseAndBuildSyncBody clears it once a Results has been added, so one Put feeds at most
	 * one Get answer.
	 */
	protected XmlElement DataStore = null;
	/**
	 * Next CmdID for every element this side emits: Status, Results, Alert and Sync. It is reset
	 * to 1 for each message, so the SyncHdr status always gets CmdID 1.
	 */
	protected int commandID = 1;
	/**
	 * CmdID of the last parsed Get, echoed as the CmdRef of the Results built for it.
	 */
	protected String getCmdID;
	/**
	 * Receives item data from Add, Replace and Delete. It also supplies the last item ID for the
	 * 222 Alert and the completion check that ParseFinal uses.
	 */
	protected ItemStorage itemStorage = new ItemStorage();
	/**
	 * Session settings plus the app status number; this is the main state that all methods share
	 * and that survives from one message to the next.
	 */
	protected Parameter parameter = new Parameter();
	/**
	 * Status elements queued while one message is parsed, in the order the commands were met;
	 * ParseAndBuildSyncBody copies them into the reply and then clears the list.
	 */
	protected ArrayList<XmlElement> statusList = new ArrayList<XmlElement>();
	
	public Parser()
	{
		// App status 0 means no SyncHdr has been taken in yet, which makes ParseSyncHdr copy the
		// session values from the next header it sees.
		parameter.setAppStatus(0);
	}

	public Parameter getParameter()
	{
		return parameter;
	}
	
	/**
	 * Must be set before a Put is parsed, because ParseAndBuildDataStore reads the flag at that
	 * moment.
	 */
	public void setIncludeCTCap(boolean includeCTCap)	{
		this.includeCTCap = includeCTCap;
	}
	
	public String getAlertStatus() {
		return alertStatus;
	}

	public void setAlertStatus(String alertStatus) {
		this.alertStatus = alertStatus;
	}
	
	public boolean isCommandFinished() {
		return commandFinished;
	}

	public ItemStorage getItemStorage()
	{
		return itemStorage;
	}

	/**
	 * Later Add, Replace and Delete commands, the 222 Alert and Final handling all use the storage
	 * set here.
	 */
	public void setItemStorage(ItemStorage itemStorage)
	{
		this.itemStorage = itemStorage;
	}
         
	public String getErrorCode() 
	{
		return errorCode;
	}
		
	/**
	 * Reports the end of the session. In this class, status 40 is set only by
	 * ParseAndBuildSyncBody, after a Sync was sent (status 35) and a body arrives with no Sync,
	 * Alert, Get or Put.
	 */
	public boolean SyncFinished()
	{
		return (parameter.getAppStatus() == 40)?true:false;
	}

	/**
	 * Entry point for one incoming message. Returns null when the input is null, when the doc type
	 * names neither the 1.1 nor the 1.2 SyncML or DevInf DTD, when the root is missing or not
	 * SyncML, or when any element fails to parse. Otherwise returns a new document with the same
	 * doc type string and format as the request.
	 */
	public XmlDoc ParseAndBuildSyncMLDoc(XmlDoc xmldoc)
	{
		// Per-message state is reset before any check, so even a rejected message leaves commandID
		// at 1 and statusList empty for the next call.
		parameter.resetParameter();
		commandID =1;
		statusList.clear();
		XmlDoc retDoc = null;
		if (xmldoc == null)
		{
			return null;
		}
		
		String strDocType = xmldoc.getDocTypeString(); 
		String strFormat = xmldoc.getFormat();
		// The doc type is matched by substring search, so extra text around the public identifier
		// is accepted. The version set here only acts as a gate, because
		// ParseAndBuildSyncMLElement computes it again from the root's xmlns.
		if ((strDocType.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") >= 0) ||
			(strDocType.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") >= 0))
		{
			parameter.setSyncMLVersion(2);
		}
		else if ((strDocType.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") >= 0) ||
				(strDocType.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") >= 0))
		{
			parameter.setSyncMLVersion(1);
		}
		else
		{
			return null;
		}
		
		XmlElement nEle = xmldoc.getRootElement();
		if (nEle == null)
		{
			return null;
		}
		// The root name is compared ignoring case, unlike the child tags further in, which must
		// match exactly.
		if ("SyncML".compareToIgnoreCase(nEle.getName()) != 0)
		{
			return null;
		}
		
		XmlElement retRoot = ParseAndBuildSyncMLElement(nEle);
		if (retRoot == null)
		{
			return null;
		}
		
		// A document is built only from a fully built root; copying format and doc type from the
		// request makes the reply use the same dialect.
		retDoc = new XmlDoc();
		retDoc.setDocTypeString(strDocType);
		retDoc.setFormat(strFormat);
		retDoc.setRootElement(retRoot);
		
		return retDoc;
	}
	
	/**
	 * Rebuilds the SyncML root. The version comes only from the xmlns attribute, compared exactly:
	 * "syncml:SYNCML1.2" gives 2 and "syncml:SYNCML1.1" gives 1. Anything else, including a value
	 * in different letter case, leaves 0 and returns null. Every non-null child must be SyncHdr or
	 * SyncBody; any other tag aborts.
	 */
	protected XmlElement ParseAndBuildSyncMLElement(XmlElement xmlElement)
	{
		parameter.setSyncMLVersion(0);
		XmlElement xmlRet = null;
		String strCodePage = xmlElement.findAttrValue("xmlns");
		if ((strCodePage != null) && (strCodePage.length() >0))
		{
			if ("syncml:SYNCML1.2".compareTo(strCodePage)==0)
			{
				parameter.setSyncMLVersion(2);
			}
			else if ("syncml:SYNCML1.1".compareTo(strCodePage)==0)
			{
				parameter.setSyncMLVersion(1);
			}	
		}
		
		if (parameter.getSyncMLVersion() == 0)
		{
			return null;
		}
		
		ArrayList<XmlElement> childElenentList = xmlElement.getChildXmlElementList();
		if (childElenentList == null)
		{
			return null;
		}
		
		XmlElement retHdr = null;
		XmlElement retBody = null;			
		int nCount = childElenentList.size();
		// Children are handled in document order. SyncHdr must come before SyncBody, because the
		// header status is queued in statusList and is written out only when the body is built.
		for (int i=0; i<nCount; i++)
		{
			XmlElement childElement = childElenentList.get(i);
			if (childElement != null)
			{
				if ("SyncHdr".compareTo(childElement.getName())==0)
				{
					if (ParseSyncHdr(childElement) == false)
					{
						return null;
					}
					
					retHdr = BuildSyncHdr();
					if (retHdr == null)
					{
						return null;
					}
					// The header raises the status from 0 to 5 but never lowers a later stage, so
					// headers in following messages keep the session where it is.
					if (parameter.getAppStatus() < 5)
					{
						parameter.setAppStatus(5);
					}
				}
				else if ("SyncBody".compareTo(childElement.getName())==0)
				{
					retBody = ParseAndBuildSyncBody(childElement);
					if (retBody == null)
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}				
		}
		
		// The reply root repeats the request's xmlns value, so the reply declares the same SyncML
		// version.
		xmlRet = new XmlElement();
		xmlRet.setName("SyncML");
		xmlRet.addAttr("xmlns", strCodePage);
		xmlRet.addElement(retHdr);
		xmlRet.addElement(retBody); 		
		return xmlRet;
	}
	
	/**
	 * Builds the reply header. VerDTD, VerProto and SessionID come from the first received header,
	 * and MsgID repeats the current received MsgID. Target and Source are swapped against the
	 * request, so Target carries the name taken from the request's Source and the reply goes back
	 * to the sender. MaxMsgSize is echoed only after a request announced one.
	 */
	protected XmlElement BuildSyncHdr()
	{
		XmlElement xmlRet = new XmlElement();
		xmlRet.setName("SyncHdr");
		xmlRet.addElement("VerDTD", parameter.getVerDTD());
		xmlRet.addElement("VerProto", parameter.getVerProto());
		xmlRet.addElement("SessionID", parameter.getSessionID());
		xmlRet.addElement("MsgID", Integer.toString(parameter.getMessageID()));
		
		XmlElement xmlTarget = xmlRet.addElement("Target"); 
		XmlElement xmlSource = xmlRet.addElement("Source"); 
		xmlTarget.addElement("LocURI", parameter.getPhoneServerName());
		xmlSource.addElement("LocURI", parameter.getAppServerName());
		
		if (parameter.isSupportMaxMessageSize())
		{
			XmlElement xmlMeta = xmlRet.addElement("Meta");
			xmlMeta.addElement("MaxMsgSize", Integer.toString(parameter.getMaxMessageSize()))
			         .addAttr("xmlns", "syncml:metinf");
		}
		
		return xmlRet;
	}

	/**
	 * Reads the received header and queues its Status. VerDTD, VerProto, SessionID, MsgID, Target
	 * and Source are all required, and both Target and Source need a LocURI; otherwise it returns
	 * false. MsgID and MaxMsgSize go through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException instead of returning false.
	 */
	protected boolean ParseSyncHdr(XmlElement xmlElement)
	{
		boolean bRet = true;
		XmlElement eleVerDTD = xmlElement.getChild("VerDTD");
		XmlElement eleVerProto = xmlElement.getChild("VerProto");
		XmlElement eleSessionID = xmlElement.getChild("SessionID");
		XmlElement eleMsgID = xmlElement.getChild("MsgID");
		XmlElement eleTarget = xmlElement.getChild("Target");
		XmlElement eleSource = xmlElement.getChild("Source");
		
		if (	(eleVerDTD == null)
			||	(eleVerProto == null)
			||	(eleSessionID == null)
			||	(eleTarget == null)
			||	(eleSource == null)
			||	(eleMsgID == null))
		{
			bRet = false;
		}
		else
		{
			XmlElement xmlTargetLocURI = eleTarget.getChild("LocURI");
			XmlElement xmlSourceLocURI = eleSource.getChild("LocURI");
			if ((xmlTargetLocURI == null) || (xmlSourceLocURI == null))
			{
				bRet =  false;
			}
			else
			{
				// MsgID is updated on every message, because every Status built later uses it as
				// MsgRef.
				parameter.setMessageID(Integer.parseInt(eleMsgID.getValue()));
				if (parameter.getAppStatus() == 0) /* SyncHdr is recved for first time. */
				{
					// Version, session ID and both server names are taken only while the status is
					// still 0, so headers that arrive later in the session cannot change them.
					parameter.setVerDTD(eleVerDTD.getValue());
					parameter.setVerProto(eleVerProto.getValue());
					parameter.setSessionID(eleSessionID.getValue());
				
					/*
					 * TargetRef
					 * DevInf: Gets, Puts request use target reference URIs to designate the configuration information exchange.
					 * Target server's name or  database store's name, that the information sent to.
					 */
					parameter.setPhoneServerName(xmlSourceLocURI.getValue());
					// The names are stored crossed: the request's Source becomes the phone server
					// name and its Target becomes the app server name. BuildSyncHdr depends on
					// this to address its reply.
					parameter.setAppServerName(xmlTargetLocURI.getValue());
				}

				/* must send a SyncHdr command status */
				XmlElement xmlStatus = new XmlElement("Status");
				// commandID is 1 here because ParseAndBuildSyncMLDoc reset it, so the header
				// status is always the reply's first command. It has Cmd SyncHdr with CmdRef 0.
				xmlStatus.addElement("CmdID", Integer.toString(commandID++));
				xmlStatus.addElement("MsgRef", eleMsgID.getValue());
				xmlStatus.addElement("CmdRef", Integer.toString(0));
				xmlStatus.addElement("Cmd", "SyncHdr");
				xmlStatus.addElement("TargetRef", xmlTargetLocURI.getValue());
				xmlStatus.addElement("SourceRef", xmlSourceLocURI.getValue());
				xmlStatus.addElement("Data", "200");
				statusList.add(xmlStatus);
				
				// Only a present MaxMsgSize turns on the flag that makes BuildSyncHdr send the
				// size back.
				XmlElement xmlMeta = xmlElement.getChild("Meta");
				if (xmlMeta != null)
				{
					XmlElement xmlMaxMsgSize = xmlMeta.getChild("MaxMsgSize");
					if (xmlMaxMsgSize != null)
					{
						parameter.setMaxMessageSize(Integer.parseInt(xmlMaxMsgSize.getValue()));
						parameter.setSupportMaxMessageSize(true);
					}					
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Parses every body command, then builds the reply body in a fixed order: queued statuses,
	 * Results for a Get, the 201 Alert, the 222 Alert, a Sync, and Final. A command parser that
	 * returns false makes the whole body, and so the whole reply, null. bMoreCmd records whether
	 * this message held a Sync, Alert, Get or Put, and that decides when the session may end.
	 */
	protected XmlElement ParseAndBuildSyncBody(XmlElement xmlElement)
	{
		boolean bNeedReturnDevInf = false;
		boolean bMoreCmd = false; 
		XmlElement xmlRet = null;		
		ArrayList<XmlElement> childList = xmlElement.getChildXmlElementList();
		if (childList == null)
		{
			return null;
		}
		
		int nCount = childList.size();
		// Commands are handled in document order, so a Final placed after a Sync sees the status
		// 25 that ParseSync has just set.
		for (int i=0; i<nCount; i++)
		{
			XmlElement xmlCommand = childList.get(i);
			if (xmlCommand != null)
			{
				String strTag = xmlCommand.getName();			
				// A received Status with a non-2xx code aborts the whole reply, and errorCode then
				// holds that code.
				if ("Status".compareTo(strTag) == 0)
				{
					if (ParseStatus(xmlCommand) == false)
					{
						return null;
					}
				}
				else if ("Sync".compareTo(strTag) ==0)
				{
					if (ParseSync(xmlCommand) == false)
					{
						return null;
					}
					bMoreCmd = true;
				}
				else if ("Alert".compareTo(strTag) ==0)
				{
					if (ParseAlert(xmlCommand) == false)
					{
						return null;	
					}					
					bMoreCmd = true;
				}
				else if ("Get".compareTo(strTag) ==0)
				{
					if (ParseGet(xmlCommand) == false)
					{
						return null;
					}
					// A Get only marks that Results are needed. The Results are built after all
					// commands are parsed, so a Put later in the same body can still supply the
					// DataStore.
					bNeedReturnDevInf = true;
					bMoreCmd = true;
				}					
				else if ("Put".compareTo(strTag) ==0)
				{
					if (ParsePut(xmlCommand) == false)
					{
						return null;
					}
					bMoreCmd = true;
				}				
				else if ("Final".compareTo(strTag) == 0)
				{
					if (ParseFinal(xmlCommand) == false) 
					{
						return null;						
					}
				}
				else if ("Atomic".compareTo(strTag)==0) { }
				else if ("Copy".compareTo(strTag)==0) { }
				else if ("Exec".compareTo(strTag)==0) { }
				else if ("Map".compareTo(strTag)==0) { }
				else if ("Results".compareTo(strTag)==0) { }
				else if ("Search".compareTo(strTag)==0) { }
				else if ("Sequence".compareTo(strTag)==0) { }
				else if ("Add".compareTo(strTag)==0) { }
				else if ("Move".compareTo(strTag)==0) { }
				else if ("Replace".compareTo(strTag)==0) { }
				else if ("Delete".compareTo(strTag)==0) { }
				else
				{
					// Unknown tags are logged and skipped; they do not fail the message.
					Log.e("SYNCML", "ParseAndBuildSyncBody");
				}					
			}
		}
		
		xmlRet = new XmlElement();
		xmlRet.setName("SyncBody");
		// Statuses come first and keep the CmdIDs they got during parsing, which are lower than
		// any CmdID assigned below.
		xmlRet.addElement(statusList);
		if (bNeedReturnDevInf)
		{
			// BuildResult returns null when no DevInf target or no DataStore is available, and
			// that fails the whole reply.
			XmlElement xmlResult = BuildResult();
			if (xmlResult == null) 
			{
				return null;
			}
			xmlRet.addElement(xmlResult);
			DataStore = null; //  buffer only one get response
		}
		// Clearing the list here stops these statuses from being sent again with a later message.
		statusList.clear();
				
		// Status 10 is set by ParseAlert. Moving to 20 right away means the 201 Alert is sent
		// once, because ParseAlert only raises a status that is below 10.
		if (parameter.getAppStatus() == 10)
		{
			XmlElement xmlAlert = BuildSyncAlert(); /* first sync alert */
			parameter.setAppStatus(20);
			xmlRet.addElement(xmlAlert);
		}

		if (parameter.getAppStatus() == 25)
		{ 
			/* no Final received yet: ask for the next message */
			String strFinal = parameter.getParameter("Final");
			if ((strFinal == null) || (strFinal.length() < 1))
			{
				XmlElement xmlAlert = BuildBodyAlert(); /* send alert */
				xmlRet.addElement(xmlAlert);
			}
		}

		if (parameter.getAppStatus() == 27)
		{	/* 如果有收到 RXTX_FINAL, 就 Sync Client */		
			
			/*
			<SyncBody>
				<Sync>	
					<CmdID>33</CmdID>
					............
				</Sync>				
			</SyncBody>
			*/
			parameter.setAppStatus(30);
			
			// BuildSync moves the status on to 35 at once, so 30 only exists between these two
			// calls.
			XmlElement xmlSync = BuildSync();
			xmlRet.addElement(xmlSync);					
		}
		
		// At status 35, a body with no Sync, Alert, Get or Put ends the session. Example: a body
		// with only Status and Final sets 40, and SyncFinished then returns true. This can happen
		// in the same call that built the Sync, when a message that held only Final raised the
		// status from 25 to 27.
		if (parameter.getAppStatus() == 35 && bMoreCmd == false)
		{
			parameter.setAppStatus(40);
		}
		  
		if (commandFinished) 
		{
			xmlRet.addElement("Final");
		}
		
		return xmlRet;
	}
	
	/**
	 * Builds the outgoing Sync, which carries no items. NumberOfChanges is fixed at "0" when the
	 * client announced support, and MaxObjSize is echoed when one was received. Target is the
	 * database named in the received Alert's Source and Source is the one named in its Target,
	 * both stored by ParseAlert. Building it moves the status to 35, which ParseAndBuildSyncBody
	 * then tests.
	 */
	protected XmlElement BuildSync()
	{
		XmlElement xmlRet = new XmlElement("Sync"); 
		// <!--SyncCommand:(OPTIONAL):002-->	
		xmlRet.addElement("CmdID", Integer.toString(commandID++)); // <!--Sync_CmdID:(REQUIRED):002-->

		if (parameter.isSupportNumberOfChange())
		{
			xmlRet.addElement("NumberOfChanges", "0"); // <!--Sync_NumberOfChanges:(OPTIONAL):002-->
		}
		
		if (parameter.isSupportMaxObjectSize())
		{
			XmlElement xmlMeta = xmlRet.addElement("Meta"); // <!--Sync_Meta:(OPTIONAL):001-->
			xmlMeta.addElement("MaxObjSize", Integer.toString(parameter.getMaxObjectSize()))
				.addAttr("xmlns", "syncml:metinf");
		}
		
		XmlElement xmlTarget = xmlRet.addElement("Target");   // <!--CmdTarget:(REQUIRED):002-->
		XmlElement xmlSource = xmlRet.addElement("Source");   // <!--CmdSource:(REQUIRED):002-->
				
		xmlTarget.addElement("LocURI", parameter.getPhoneDBName());
		xmlSource.addElement("LocURI", parameter.getAppDBName());

		// No MoreData in Sync
		// No Archive in Sync
		// No SftDel in Sync
		parameter.setAppStatus(35);
		
		return xmlRet;
	}
	
	/**
	 * Builds the 222 Alert that is sent while a received Sync is still open. When ItemStorage
	 * reports a last received item ID, that ID is sent as Item/Source/LocURI; a null or empty ID
	 * leaves the Item out.
	 */
	protected XmlElement BuildBodyAlert()
	{
		/*
		<SyncBody>
		    <Alert>
		        <CmdID>29</CmdID>
		        <Data>222</Data>
		    </Alert>
		    <Final/>
		</SyncBody>
		 */		

		XmlElement xmlRet = new XmlElement("Alert");
		xmlRet.addElement("CmdID", Integer.toString(commandID++)); 
		xmlRet.addElement("Data", "222"); 
		
		String strLastItemID = itemStorage.GetLastInItemID();
		
		if ((strLastItemID != null) && (strLastItemID.length() > 0))
		{
			xmlRet.addElement("Item").addElement("Source").addElement("LocURI",strLastItemID);
		}	

		return xmlRet;
	}

	/**
	 * Builds the 201 Alert that follows the first received Alert. Item Target is the database from
	 * that Alert's Source and Item Source is the one from its Target. The anchors are fixed at
	 * "0". When the IsSNE setting equals "true" ignoring case, only Next is written; otherwise
	 * Last and a Type holding the content type are added too.
	 */
	protected XmlElement BuildSyncAlert()
	{
		/* <Alert> */
		XmlElement xmlRet = new XmlElement("Alert"); 
		xmlRet.addElement("CmdID", Integer.toString(commandID++)); 
		xmlRet.addElement("Data", "201"); // <Data>201</Data>
		
		XmlElement xmlItem = xmlRet.addElement("Item");			
		
		{
			XmlElement xmlTarget = xmlItem.addElement("Target");					
			XmlElement xmlSource = xmlItem.addElement("Source");
			
			xmlTarget.addElement("LocURI", parameter.getPhoneDBName());
			
			xmlSource.addElement("LocURI", parameter.getAppDBName());
			/*
			<Item>
	            <Target>
	                <LocURI>./tc32/contact</LocURI>
	            </Target>
	            <Source>
	                <LocURI>./abc/contact</LocURI>
	                <LocName>PIM</LocName>
	            </Source>
	            <Meta>
	                <Anchor xmlns="syncml:metinf">
	                    <Last>2010-01-01T00:00:00Z</Last>
	                    <Next>2010-03-05T15:40:23Z</Next>
	                </Anchor>
	                <MaxObjSize xmlns="syncml:metinf">10000000</MaxObjSize>
	                <Type xmlns="syncml:metinf">o:o:o</Type>
	            </Meta>
	        </Item>
			 */
			
			XmlElement xmlMeta = xmlItem.addElement("Meta"); // <Meta> 
			XmlElement xmlAnchor = xmlMeta.addElement("Anchor"); // <Anchor> 
			xmlAnchor.addAttr("xmlns", "syncml:metinf");
			String IsSNE = parameter.getIsSNE();
			if ((IsSNE != null) && (IsSNE.compareToIgnoreCase("true") == 0))
			{
				xmlAnchor.addElement("Next", "0");
			}
			else
			{
				xmlAnchor.addElement("Next", "0");
				xmlAnchor.addElement("Last", "0");
				
				XmlElement xmlType = xmlMeta.addElement("Type", parameter.getContentType());  
				xmlType.addAttr("xmlns", "syncml:metinf");
			}
		}
					
		return xmlRet;
	}
	
	/**
	 * Queues a 200 Status for the Sync, then passes each Add, Replace and Delete child to its
	 * parser and skips all other children. Target and Source are optional but must have a LocURI
	 * when present. The Sync's own status is queued before its children's statuses, so it comes
	 * ahead of them in the reply, and a failing child returns false, which abandons the whole
	 * message.
	 */
	protected boolean ParseSync(XmlElement xmlElement)
	{
		ArrayList<XmlElement> childList;
		
		XmlElement xmlCmdID = xmlElement.getChild("CmdID"); // <!--Sync_CmdID:(REQUIRED):002-->
		if (xmlCmdID == null)
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		// MsgRef is the message ID stored by ParseSyncHdr, so the header must be parsed before any
		// body command.
		xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Sync");
		xmlStatus.addElement("Data", "200");
		
		XmlElement xmlTarget = xmlElement.getChild("Target");
		if (xmlTarget != null)
		{
			XmlElement xmlTLocURI = xmlTarget.getChild("LocURI");
			if (xmlTLocURI == null)
			{
				return false;
			}
			xmlStatus.addElement("TargetRef", xmlTLocURI.getValue());
		}
		
		XmlElement xmlSource = xmlElement.getChild("Source");
		if (xmlSource != null)
		{
			XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
			if (xmlSLocURI == null)
			{
				return false;
			}
			xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
		}					
		statusList.add(xmlStatus);
		
		XmlElement xmlNumberOfChanges = xmlElement.getChild("NumberOfChanges"); // <!--Sync_NumberOfChanges:(OPTIONAL):002-->
		// NumberOfChanges is used only when support is already on, as set by a client DevInf Put.
		// The count then goes to ItemStorage, which ParseFinal later asks whether all items have
		// arrived. A non-numeric count throws NumberFormatException.
		if (parameter.isSupportNumberOfChange() && xmlNumberOfChanges != null)
		{
			itemStorage.setInNumberOfItems(Integer.parseInt(xmlNumberOfChanges.getValue()));
			parameter.setSupportNumberOfChange(true);
		}
		
		XmlElement xmlMeta = xmlElement.getChild("Meta"); // <!--Sync_Meta:(OPTIONAL):001-->
		if (xmlMeta != null)
		{
			XmlElement xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
			if (xmlMaxObjSize != null)
			{
				// A MaxObjSize in the Sync's Meta also switches on the Meta that BuildSync sends
				// back.
				parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
				parameter.setSupportMaxObjectSize(true);
			}					
		}
		
		/*
		<!ELEMENT Add (CmdID, Meta?, Item+)>
		<!ELEMENT Copy (CmdID, Meta?, Item+)>
		<!ELEMENT Delete (CmdID, Archive?, SftDel?, Meta?, Item+)>
		<!ELEMENT Replace (CmdID, Meta?, Item+)>
		*/	
		
		childList = xmlElement.getChildXmlElementList();
		if (childList != null)
		{
			for (int i=0; i<childList.size(); i++)
			{
				XmlElement xmlTmp = childList.get(i);
				if (xmlTmp != null)
				{
					if ("Add".compareTo(xmlTmp.getName())==0)
					{
						if (ParseAdd(xmlTmp) == false)
						{
							Log.e("ParseSync", "ParseAdd");							
							return false;
						}
					}
					else if ("Replace".compareTo(xmlTmp.getName())==0)
					{
						if (ParseReplace(xmlTmp) == false)
						{
							Log.e("ParseSync", "ParseReplace");							
							return false;
						}
					}
					else if ("Delete".compareTo(xmlTmp.getName())==0)
					{
						if (ParseDelete(xmlTmp) == false)
						{
							Log.e("ParseSync", "ParseDelete");
							return false;
						}
					}
					else if ("Atomic".compareTo(xmlTmp.getName())==0) { }
					else if ("Copy".compareTo(xmlTmp.getName())==0) { }
					else if ("Move".compareTo(xmlTmp.getName())==0) { }
					else if ("Sequence".compareTo(xmlTmp.getName())==0) { }					
				}
			}
		}
		
		// A received Sync moves the session to 25 unless it is already further on. That stage
		// makes ParseFinal and the 222 Alert check apply.
		if (parameter.getAppStatus() < 25)
		{
			parameter.setAppStatus(25);
		}
		
		return true;
	}
	/**
	 * Handles one Add, reading only the Item that getChild returns. It queues a Status of 213 when
	 * the Item has MoreData, else 201. Data goes to ItemStorage with operation code 1, together
	 * with the type, source ID, parent ID and the chunk and binhex flags. An Item without Data
	 * still gets a status but stores nothing.
	 */
	protected boolean ParseAdd(XmlElement xmlElement)
	{
		String strDataType = null;
		String strData = null;
		String strSource = null; 
		String strSourceParent = null;
		boolean bMoreData = false;
		boolean bIsBinHex = false;
		
		/*
		<Item>
			<Source>
				<LocURI>
					undefined
				</LocURI>
				<LocName>
					<![CDATA[ LINE ]]>
				</LocName>
			</Source>
			<Meta>
				<Type xmlns="syncml:metinf">
					text/x-s60-cal-v2
				</Type>
				<Size xmlns="syncml:metinf">
					96
				</Size>
			</Meta>
			<Data>
					BEGIN:VCALENDAR ... END:VCALENDAR
			</Data>
		</Item>
		*/
		
        XmlElement xmlCmdID = xmlElement.getChild("CmdID");
        if (xmlCmdID == null)
        {
        	return false;
        }
		
		XmlElement xmlItem = xmlElement.getChild("Item");
		if (xmlItem == null)
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef",Integer.toString( parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Add");
		
		XmlElement xmlMeta = xmlItem.getChild("Meta");
		if (xmlMeta != null)
		{
			XmlElement xmlType = xmlMeta.getChild("Type");
			if (xmlType != null)
			{
				strDataType = xmlType.getValue();	
			}						
		}
		
		// A Source without LocURI fails the Add. With no Source at all, SourceRef is left out and
		// a null source ID is passed to ItemStorage.
		XmlElement xmlSource = xmlItem.getChild("Source");
		if (xmlSource != null)
		{
			XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
			if (xmlSLocURI == null)
			{
				return false;
			}
			strSource = xmlSLocURI.getValue();
			xmlStatus.addElement("SourceRef", strSource);					
		}
		
		XmlElement xmlSourceParent = xmlItem.getChild("SourceParent");
		if (xmlSourceParent != null)
		{
			XmlElement xmlLocURI = xmlSourceParent.getChild("LocURI");
			if (xmlLocURI == null)
			{
				return false;
			}
			strSourceParent = xmlLocURI.getValue();				
		}
		
		if (xmlItem.getChild("MoreData") != null)
		{
			xmlStatus.addElement("Data", "213");
			bMoreData = true;				
		}
		else
		{
			xmlStatus.addElement("Data", "201");
		}
	                      
		XmlElement xmlData = xmlItem.getChild("Data");
		if (xmlData != null)
		{
			bIsBinHex = false;
			// Only a coding attribute that is exactly "binhex" sets the binhex flag; any other
			// value, or none, leaves it false.
			String strCoding = xmlData.findAttrValue("coding");
			if (strCoding != null)
			{
				if ("binhex".compareTo(strCoding)==0)
				{						
					bIsBinHex = true;						
				}					
			}
			strData = xmlData.getValue();
			itemStorage.OnDataRecved(strDataType, 1, strData, strSource, strSourceParent, bMoreData, bIsBinHex);
		}			
		statusList.add(xmlStatus);		
		return true;
	}

	/**
	 * Handles one Delete. Once CmdID, Item and any required LocURIs are present, it queues status
	 * 201 and calls ItemStorage with operation code 2, null data and both flags false, passing the
	 * item's type, source ID and parent ID. Source and SourceParent are optional but each needs a
	 * LocURI when present.
	 */
	protected boolean ParseDelete(XmlElement xmlElement)
	{	
		/*
		<!ELEMENT Delete (CmdID, Archive?, SftDel?, Meta?, Item+)>
		<Item>
		    <Source>
		        <LocURI>3</LocURI>
		        <LocName>removeNoPin_TC35</LocName>
		     </Source>
		</Item>		
		*/			
		
        XmlElement xmlCmdID = xmlElement.getChild("CmdID");
        if (xmlCmdID == null)
        {
        	return false;
        }
		
		XmlElement xmlItem = xmlElement.getChild("Item");
		if (xmlItem == null)
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");			
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Delete");
		xmlStatus.addElement("Data", "201");
		
		
		String strData;
		String strSource = null;
		String strSourceParent = null;
		
		XmlElement xmlSource = xmlItem.getChild("Source");					
		if (xmlSource != null)
		{
			XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
			if (xmlSLocURI == null)
			{
				return false;
			}
			strSource = xmlSLocURI.getValue();
			xmlStatus.addElement("SourceRef", strSource);					
		}
		
		XmlElement xmlSourceParent = xmlItem.getChild("SourceParent");
		if (xmlSourceParent != null)
		{
			XmlElement xmlLocURI = xmlSourceParent.getChild("LocURI");
			if (xmlLocURI == null)
			{
				return false;
			}
			strSourceParent = xmlLocURI.getValue();				
		}
		
		String strDataType = null;
        XmlElement xmlMeta = xmlItem.getChild("Meta");
        if (xmlMeta != null)
        {
                XmlElement xmlType = xmlMeta.getChild("Type");
                if (xmlType != null)
                {
                        strDataType = xmlType.getValue();                       
                }                                               
        }                                

		strData = null;
		itemStorage.OnDataRecved(strDataType, 2, strData, strSource, strSourceParent,false, false);
		
		statusList.add(xmlStatus);			
		return true;
	}

	/**
	 * Handles one Replace in the same way as ParseAdd, with operation code 3. The status is 213
	 * with MoreData and 201 otherwise, and Data goes to ItemStorage only when present. The type is
	 * read from the Item's Meta, not from a Meta placed directly under Replace.
	 */
	protected boolean ParseReplace(XmlElement xmlElement)
	{
		String strDataType = null;
		String strData = null;
		String strSource = null;
		String strSourceParent = null;
		boolean bMoreData = false;
		boolean bIsBinHex = false;
		/*
		<!ELEMENT Item (Source?, SourceParent?, Target?, TargetParent?, Meta?, Data?, MoreData?)>		
		<Replace>
			<CmdID>7</CmdID>
			<Meta><Type xmlns="syncml:metinf">text/x-s60-cal-v2</Type></Meta>
			<Item>
				<Source><LocURI>2</LocURI></Source>
				<Data> 
					BEGIN:VCALENDAR ... END:VCALENDAR
				</Data>
			</Item>
		</Replace>	

		<Item>
			<Source>
				<LocURI>
					undefined
				</LocURI>
			</Source>
			<Data>
				<SIFC xmlns="syncml:syncml-SIFC" >
					<Version>1.1</Version>
					<Categories>-</Categories>
					<Body>FourthNote</Body>
				</SIFC>
			</Data>
		</Item>

		*/		
        XmlElement xmlCmdID = xmlElement.getChild("CmdID");
       	if (xmlCmdID == null)
      	{
      		return false;
      	}
		
		XmlElement xmlItem = xmlElement.getChild("Item");
		if (xmlItem == null)
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Replace");
		
		XmlElement xmlSource = xmlItem.getChild("Source");					
		if (xmlSource != null)
		{
			XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
			if (xmlSLocURI == null)
			{
				return false;
			}
			
			strSource = xmlSLocURI.getValue();
			xmlStatus.addElement("SourceRef", strSource);					
		}
		
		XmlElement xmlSourceParent = xmlItem.getChild("SourceParent");
		if (xmlSourceParent != null)
		{
			XmlElement xmlLocURI = xmlSourceParent.getChild("LocURI");
			if (xmlLocURI == null)
			{
				return false;
			}
			strSourceParent = xmlLocURI.getValue();				
		}			
		
		if (xmlItem.getChild("MoreData") != null)
		{
			xmlStatus.addElement("Data", "213");
			bMoreData = true;				
		}
		else
		{
			xmlStatus.addElement("Data", "201");
		}			
		
		strDataType = null;
		XmlElement xmlMeta = xmlItem.getChild("Meta");
		if (xmlMeta != null)
		{
			XmlElement xmlType = xmlMeta.getChild("Type");
			if (xmlType != null)
			{
				strDataType = xmlType.getValue();
			}
		}
					
		XmlElement xmlData = xmlItem.getChild("Data");
		if (xmlData != null)
		{
			bIsBinHex = false;
			String strCoding = xmlData.findAttrValue("coding");
			if (strCoding != null)
			{
				if ("binhex".compareTo(strCoding)==0)
				{						
					bIsBinHex = true;						
				}					
			}
			
			strData = xmlData.getValue();
			itemStorage.OnDataRecved(strDataType, 3, strData, strSource, strSourceParent, bMoreData, bIsBinHex);								
		}			
		statusList.add(xmlStatus);			
		return true;
	}
	
	/**
	 * Checks a received Status. CmdID, MsgRef, CmdRef, Cmd and Data are all required. Only the
	 * first character of Data is tested: "200" passes, "500" sets errorCode to "500" and returns
	 * false, and an empty Data returns false without touching errorCode.
	 */
	protected boolean ParseStatus(XmlElement xmlElement)
	{
		/*
		<Status>
			<CmdID>2</CmdID>
			<MsgRef>1</MsgRef>
			<CmdRef>0</CmdRef>
			<Cmd>Alert</Cmd>
			<Data>200</Data>
			<Item>
				<Data>
					<Anchor xmlns="syncml:metinf">
						<Last/>
						<Next>1</Next>
					</Anchor>
				</Data>
			</Item>
		</Status>
		 */
		XmlElement xmlCmdID = xmlElement.getChild("CmdID"); // <!--Status_CmdID:(REQUIRED):002-->		
		XmlElement xmlMsgRef = xmlElement.getChild("MsgRef"); // <!--Status_MsgRef:(REQUIRED):002-->
		XmlElement xmlCmdRef = xmlElement.getChild("CmdRef"); // <!--Status_CmdRef:(REQUIRED):002-->
		XmlElement xmlCmd = xmlElement.getChild("Cmd"); // <!--Status_Cmd:(REQUIRED):002-->
		XmlElement xmlData = xmlElement.getChild("Data"); //	<!--Status_Data:(REQUIRED):001-->	
		
		if ((xmlCmdID == null) || (xmlMsgRef == null) || (xmlCmdRef == null) || (xmlCmd == null) || (xmlData == null) )
		{
			return false;
		}
		
		if (xmlData.getValue().length() < 1)
		{
			return false;
		}
		else if (xmlData.getValue().charAt(0) != '2')
		{
			/* not a 2xx success code */
			errorCode = xmlData.getValue();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Records Final in the parameter store. Only at status 25 does it move to 27, so that the body
	 * built next sends a Sync. When NumberOfChanges is supported, the move also needs ItemStorage
	 * to report every announced item received; otherwise Final alone is enough.
	 */
	protected boolean ParseFinal(XmlElement xmlElement)
	{
		parameter.setParameter("Final", "true");
		if (parameter.getAppStatus() == 25)
		{			
			if (parameter.isSupportNumberOfChange())
			{		
				if (itemStorage.InItemFinished())
				{
					parameter.setAppStatus(27);
				}
			}
			else
			{
				parameter.setAppStatus(27);
			}
		}
		
		return true;
	}
	
	/**
	 * Builds the Results that answer the last Get. CmdRef is that Get's CmdID, the Meta Type is
	 * the content type it asked for, and the Item Source LocURI is its Target LocURI. Data holds
	 * the DevInf from BuildDevInf; when that is null, the whole Results is null.
	 */
	protected XmlElement BuildResult()
	{
		/*
		<SyncML xmlns="SYNCML:SYNCML1.2">
			<SyncBody>
				<Results>
					<CmdID>3</CmdID>
					<MsgRef>3</MsgRef>
					<CmdRef>2</CmdRef>
					<Item>
						<Source>
							<LocURI>./devinf12</LocURI>
							<LocName>http://server.example/server</LocName>
						</Source>
						<Data>
							<DevInf xmlns="syncml:devinf">
								<VerDTD>1.2</VerDTD>
									<Mod>2.0</Mod>
									<FwV>2.0</FwV>
									<SwV>2.0</SwV>
									<HwV>2.0</HwV>
										<DevID>http://server.example/server</DevID>
										<DevTyp>server</DevTyp>
									<UTC/>	
									<SupportNumberOfChanges/>
									<CTCap>
										<CTType>text/x-vcard</CTType>
										<PropDel/>
										<VerCT>2.1</VerCT>
										<Property>
											<PropName>VERSION</PropName>
											<MaxOccur>1</MaxOccur>
											<MaxSize>100</MaxSize>
											<NoTruncate/>
										</Property>
									</CTCap>
								</DataStore>
									<DevTyp>server</DevTyp>
									<SupportHierarchicalSync/>
									<SyncCap>
									<SyncType>1</SyncType>
									</SyncCap>
								</DataStore>
							</DevInf>
						</Data>
					</Item>
				</Results>
				<Final/>
			</SyncBody>
		</SyncML>		
		*/

		XmlElement xmlResult = new XmlElement("Results"); // <!--CmdResults_Results_1:(OPTIONAL):002-->
		xmlResult.addElement("CmdID", Integer.toString(commandID++)); // <!--CmdResults_CmdID_1:(REQUIRED):002-->
		xmlResult.addElement("MsgRef", Integer.toString(parameter.getMessageID())); // <!--CmdResults_MsgRef_1:(OPTIONAL):002-->
		xmlResult.addElement("CmdRef", getCmdID); // <!--CmdResults_CmdRef_1:(REQUIRED):002-->
		
		String strInf = parameter.getParameter("DevInf");
		{
			String strDevInfContentType = parameter.getParameter("DevInfContentType");
			if (strDevInfContentType != null)
			{
				xmlResult.addElement("Meta")
				.addElement("Type", strDevInfContentType)
				.addAttr("xmlns", "syncml:metinf");
			}
			
			XmlElement xmlResultItem = xmlResult.addElement("Item"); // <!--CmdResults_Item_1:(OPTIONAL):001-->
			
			XmlElement xmlSource = xmlResultItem.addElement("Source"); // <!--CmdResults_Source_1:(OPTIONAL):002-->
			XmlElement xmlData = xmlResultItem.addElement("Data"); // <!--CmdResults_Data_1:(OPTIONAL):002-->
			
			// When no Get supplied a Target, LocURI is left out, but BuildDevInf then returns
			// null, so such a Results never leaves this method.
			if (strInf != null)
			{
				xmlSource.addElement("LocURI", strInf);
			}
			
			XmlElement xmlDevInf = BuildDevInf();
			if (xmlDevInf == null) 
			{
				return null;
			}

			/*
			<!ELEMENT Put (Meta?, (CAData | Data))>  
			<!ELEMENT Results (CmdID, Meta?, MsgRef?, CmdRef, (CData | Data)?, Item?)>
			*/		
			xmlData.addElement(xmlDevInf);
		}
		
		return xmlResult;
	}
	
	/**
	 * Builds this side's DevInf. It needs a non-empty DevInf target from a Get and a DataStore
	 * from a Put, and returns null otherwise. VerDTD comes from the received header and DevID from
	 * the app server name. Man, Mod, FwV, SwV, HwV and DevTyp are constants, while the three
	 * optional flags repeat what ParseDevInf read from the client's DevInf.
	 */
	protected XmlElement BuildDevInf()
	{
		XmlElement xmlRet = null;
		
		String strDevInf = parameter.getParameter("DevInf");
		if ((strDevInf == null) || (strDevInf.length() < 1) ||(DataStore==null))
		{
			return xmlRet;
		}
		
		{
			xmlRet = new XmlElement("DevInf");
			xmlRet.addAttr("xmlns", "syncml:devinf"); // <!--002-->
			
			xmlRet.addElement("VerDTD", parameter.getVerDTD()); // <!--DevInf_VerDTD:(REQUIRED):012-->		
			
			xmlRet.addElement("Man", "Examplesoft"); // <!--DevInf_Man:(REQUIRED):002-->
			xmlRet.addElement("Mod", "2.0"); // <!--DevInf_Mod:(REQUIRED):002-->
			xmlRet.addElement("FwV", "2.0"); // <!--DevInf_FwV:(OPTIONAL):002-->
			xmlRet.addElement("SwV", "2.0"); // <!--DevInf_SwV:(OPTIONAL):002-->
			xmlRet.addElement("HwV", "2.0"); // <!--DevInf_HwV:(OPTIONAL):002-->
			xmlRet.addElement("DevID", parameter.getAppServerName()); // <!--DevInf_DevID:(REQUIRED):002-->
			xmlRet.addElement("DevTyp", "server");  // <!--DevInf_DevTyp:(REQUIRED):002-->
			
			if (parameter.isSupportMoreData())
			{
				xmlRet.addElement("SupportLargeObjs"); // <!--DevInf_SupportLargeObjs:(OPTIONAL):002-->
			}
					
			if (parameter.isSupportNumberOfChange())
			{
				xmlRet.addElement("SupportNumberOfChanges"); // <!--DevInf_SupportNumberOfChanges:(OPTIONAL):002-->							
			}
			
			if (parameter.isSupportUTC())
			{
				xmlRet.addElement("UTC"); // <!--DevInf_UTC:(OPTIONAL):002-->												
			}
			
			xmlRet.addElement(DataStore); // <!--DevInf_DataStore:(REQUIRED):001-->
		}
		
		return xmlRet;
	}	
	
	/**
	 * Records a Get so it can be answered later: its CmdID, the Item Target LocURI as the DevInf
	 * parameter, and the Type from the Meta directly under Get as DevInfContentType. No Status is
	 * queued for the Get. Target is optional, but a Target without LocURI fails.
	 */
	protected boolean ParseGet(XmlElement xmlElement)
	{
		XmlElement xmlCmdID = xmlElement.getChild("CmdID"); // <!--Get_CmdID:(REQUIRED):002-->
		XmlElement xmlItem = xmlElement.getChild("Item"); // <!--Get_Item:(REQUIRED):001-->
		
		if ( (xmlCmdID == null) || (xmlItem == null) )
		{
			return false;
		}
		
		getCmdID = xmlCmdID.getValue();
		
		XmlElement xmlTarget = xmlItem.getChild("Target"); // <!--Get_Source:(OPTIONAL):002-->
		if (xmlTarget != null)
		{
			XmlElement xmlTLocURI = xmlTarget.getChild("LocURI");
			if (xmlTLocURI == null)
			{
				return false;
			}
			parameter.setParameter("DevInf", xmlTLocURI.getValue());
		}
		
		XmlElement xmlMeta = xmlElement.getChild("Meta"); // <!--Get_Meta:(OPTIONAL):001-->
		if (xmlMeta != null)
		{
			XmlElement xmlType = xmlMeta.getChild("Type"); // <!--MetaInf_Type:(OPTIONAL):001-->
			if (xmlType != null)
			{
				parameter.setParameter("DevInfContentType", xmlType.getValue());
			}
		}
		
		/*
		<SyncBody>
			<Get>
			.....
			</Get>
			<Final/>
		</SyncBody>
		*/
		return true;
	}
	
	/**
	 * Handles a Put whose Item Data may hold a DevInf. The 200 Status is built first but queued
	 * only after DevInf parsing succeeds, so a failing DevInf returns false and leaves no Put
	 * status. A Data without DevInf is accepted and has no effect.
	 */
	protected boolean ParsePut(XmlElement xmlElement)
	{
		/*
		<Put>
			<CmdID>2</CmdID>
			<Meta><Type xmlns="syncml:metinf">application/vnd.syncml-devinf+xml</Type></Meta>
			<Item>
				<Source><LocURI>./devinf12</LocURI></Source>
				<Data>
					<DevInf xmlns="syncml:devinf">
						<VerDTD>1.2</VerDTD>

						<DevID>com.nokia.phone.SN:23-22-22-11-33-33</DevID>

						<DevTyp>handset</DevTyp>
						<UTC/>
						<SupportNumberOfChanges/>
						<DataStore>
							<SourceRef>./Inbox</SourceRef>
							<Rx-Pref>
								<CTType>text/x-vmsg</CTType>
								<VerCT>1.1</VerCT>
							</Rx-Pref>
							<Tx-Pref>
								<CTType>text/x-vmsg</CTType>
								<VerCT>1.1</VerCT>
							</Tx-Pref>
							<Rx>
								<CTType>text/x-vmsg</CTType>
								<VerCT>1.1</VerCT>
							</Rx>
							<CTCap>
								<CTType>text/x-vmsg</CTType>
								<PropName>X-NOK-DT:Status</PropName>
									<DataType>bool</DataType>
									<PropName>X-NOK-DT:RecentStatus</PropName>
									<DataType>bool</DataType>
									<PropName>BCC:................
						</DataStore>
						<SyncCap>
							<SyncType>1</SyncType>
							<SyncType>2</SyncType>
							<SyncType>3</SyncType>
							<SyncType>4</SyncType>
							<SyncType>6</SyncType>
							<SyncType>7</SyncType>
							<SyncType>8</SyncType>
						</SyncCap>
					</DevInf>
				</Data>
			</Item>
		</Put>
		*/
		
		XmlElement xmlCmdID = xmlElement.getChild("CmdID");
		XmlElement xmlItem = xmlElement.getChild("Item");
		
		if ((xmlCmdID == null) || (xmlItem == null))
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Put");
		xmlStatus.addElement("Data", "200");
		
		XmlElement xmlSource = xmlItem.getChild("Source");
		if (xmlSource != null)
		{
			XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
			if (xmlSLocURI == null)
			{
				return false;
			}
			xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
		}
	
		XmlElement xmlData = xmlItem.getChild("Data");
		if (xmlData != null)
		{	
			XmlElement xmlDevInf = xmlData.getChild("DevInf");
			if (xmlDevInf != null)
			{
				if (ParseDevInf(xmlDevInf) == false)
				{
					return false;
				}
			}
		}
		
		statusList.add(xmlStatus);
		/*
        <!ELEMENT Put (Meta?, (CAData | Data))>
		*/
		return true;
	}

	/**
	 * Takes the client's capabilities from its DevInf. The three flags are set to true or false on
	 * every Put, so a later DevInf that lacks one of the elements turns its flag off. Only the
	 * DataStore that getChild returns is turned into the server DataStore, and a DevInf with no
	 * DataStore leaves the previous one in place.
	 */
	protected boolean ParseDevInf(XmlElement xmlElement)
	{
		/*
		
		<DevInf xmlns="syncml:devinf">
		<VerDTD>1.2</VerDTD>
		<Man>Sony Ericsson</Man>
		<Mod>Satio</Mod>
		<FwV>R1H002</FwV>
		<SwV>S1H002</SwV>
		<HwV>1231201234</HwV>
		<DevTyp>phone</DevTyp>
		<UTC/>
			<DataStore>
				<SourceRef>PIM</SourceRef>
				<Rx-Pref>
					<CTType>text/x-vnote</CTType>
					<VerCT>1.1</VerCT>
				</Rx-Pref>
				<Tx-Pref>
					<CTType>text/x-vnote</CTType>
					<VerCT>1.1</VerCT>
				</Tx-Pref>
				<Rx>
					<CTType>text/x-vnote</CTType>
					<VerCT>1.1</VerCT>
				</Rx>
			</DataStore>
		*/
		XmlElement xmlPutVerDTD = xmlElement.getChild("VerDTD"); // <!--DevInf_VerDTD:(REQUIRED):012-->
		XmlElement xmlMan = xmlElement.getChild("Man"); // <!--DevInf_Man:(REQUIRED):002-->
		XmlElement xmlMod = xmlElement.getChild("Mod"); // <!--DevInf_Mod:(REQUIRED):002-->
		XmlElement xmlFwV = xmlElement.getChild("FwV"); // <!--DevInf_FwV:(OPTIONAL):002-->
		XmlElement xmlSwV = xmlElement.getChild("SwV"); // <!--DevInf_SwV:(OPTIONAL):002-->
		XmlElement xmlHwV = xmlElement.getChild("HwV"); // <!--DevInf_HwV:(OPTIONAL):002-->
		XmlElement xmlDevID = xmlElement.getChild("DevID"); // <!--DevInf_DevID:(REQUIRED):002-->
		XmlElement xmlDevTyp = xmlElement.getChild("DevTyp");  // <!--DevInf_DevTyp:(REQUIRED):002-->
		XmlElement xmlDataStore = xmlElement.getChild("DataStore"); // <!--DevInf_DataStore:(REQUIRED):001-->
		
		XmlElement xmlSupportLargeObjs  = xmlElement.getChild("SupportLargeObjs");
		if (xmlSupportLargeObjs != null)
		{
			parameter.setSupportMoreData(true);
		}
		else
		{
			parameter.setSupportMoreData(false);
		}
		
		XmlElement xmlSupportNumberOfChanges = xmlElement.getChild("SupportNumberOfChanges");
		if (xmlSupportNumberOfChanges != null)
		{
			parameter.setSupportNumberOfChange(true);
		}
		else
		{
			parameter.setSupportNumberOfChange(false);
		}
		
		XmlElement xmlUTC  = xmlElement.getChild("UTC");
		if (xmlUTC != null)
		{
			parameter.setSupportUTC(true);
		}
		else
		{
			parameter.setSupportUTC(false);
		}
		
		if (xmlDataStore != null)
		{
			DataStore = ParseAndBuildDataStore(xmlDataStore);
			if (DataStore == null)
			{
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Builds the DataStore this side reports, shaped from the client's. SourceRef is replaced by
	 * the app database name taken from the Alert's Target, and Rx and Tx entries keep only CTType
	 * and VerCT. A CTCap list is copied only when includeCTCap is set. A SyncCap with SyncType
	 * children is required. Any missing required part returns null, which fails the Put.
	 */
	protected XmlElement ParseAndBuildDataStore(XmlElement xmlElement)
	{
		XmlElement xmlDataStoreSourceRef  = xmlElement.getChild("SourceRef");
		XmlElement xmlRxPref = xmlElement.getChild("Rx-Pref");
		XmlElement xmlTxPref = xmlElement.getChild("Tx-Pref");
		ArrayList<XmlElement> xmlCTCapList = xmlElement.getChildList("CTCap");
		XmlElement xmlSyncCap = xmlElement.getChild("SyncCap");
		
		boolean bRx = false;
		boolean bTx = false;
		XmlElement xmlRet = new XmlElement("DataStore");
				
		xmlRet.addElement("SourceRef", parameter.getAppDBName());
		
		XmlElement xmlMaxGUIDSize = xmlElement.getChild("MaxGUIDSize");
		if (xmlMaxGUIDSize != null)
		{
			xmlRet.addElement("MaxGUIDSize", xmlMaxGUIDSize.getValue());
		}
		
		/* <!ELEMENT DataStore (SourceRef, DisplayName?, MaxGUIDSize?, Rx-Pref, Rx*, Tx-Pref, Tx*, DSMem?, SyncCap)> */			
		ArrayList<XmlElement> xmlRxList = xmlElement.getChildList("Rx");
		if (xmlRxList != null)
		{
			int nCount = xmlRxList.size();
			for (int i=0; i<nCount; i++)
			{
				XmlElement xmlRx = xmlRxList.get(i);
				if (xmlRx != null)
				{
					XmlElement xmlRetRx = xmlRet.addElement("Rx");
					
					/* <!ELEMENT Rx (CTType, VerCT, FieldLevel?, Property+)> */
					XmlElement xmlRx_CTType = xmlRx.getChild("CTType");
					XmlElement xmlRx_VerCT = xmlRx.getChild("VerCT");	
					
					if ((xmlRx_CTType == null) || (xmlRx_VerCT == null))
					{
						Log.e("ParseAndBuildDataStore", "(xmlRx_CTType == null) || (xmlRx_VerCT == null)");
						return null;
					}

					xmlRetRx.addElement("CTType", xmlRx_CTType.getValue());
					xmlRetRx.addElement("VerCT", xmlRx_VerCT.getValue());
										
					bRx = true;
				}
			}
		}
		
		/* <!ELEMENT DataStore (SourceRef, DisplayName?, MaxGUIDSize?, Rx-Pref, Rx*, Tx-Pref, Tx*, DSMem?, SyncCap)> */			
		ArrayList<XmlElement> xmlTxList = xmlElement.getChildList("Tx");
		if (xmlTxList != null)
		{			
			int nCount = xmlTxList.size();
			for (int i=0; i<nCount; i++)
			{
				XmlElement xmlTx = xmlTxList.get(i);
				if (xmlTx != null)
				{
					XmlElement xmlRetTx = xmlRet.addElement("Tx");
					
					/* <!ELEMENT Tx (CTType, VerCT, FieldLevel?, Property+)> */
					XmlElement xmlTx_CTType = xmlTx.getChild("CTType");
					XmlElement xmlTx_VerCT = xmlTx.getChild("VerCT");
					
					if ((xmlTx_CTType == null) || (xmlTx_VerCT == null))
					{
						Log.e("ParseAndBuildDataStore", "(xmlTx_CTType == null) || (xmlTx_VerCT == null)");
						return null;
					}						
										
					xmlRetTx.addElement("CTType", xmlTx_CTType.getValue());
					xmlRetTx.addElement("VerCT", xmlTx_VerCT.getValue());					
					bTx = true;
				}
			}
		}

		/* <!ELEMENT DataStore (SourceRef, DisplayName?, MaxGUIDSize?, Rx-Pref, Rx*, Tx-Pref, Tx*, DSMem?, SyncCap)> */
		if (xmlRxPref != null)
		{
			XmlElement xmlRetRxPref = xmlRet.addElement("Rx-Pref");
			
			XmlElement xmlRxPref_CTType = xmlRxPref.getChild("CTType");
			XmlElement xmlRxPref_VerCT = xmlRxPref.getChild("VerCT");
			
			/* <!ELEMENT Rx-Pref (CTType, VerCT)> */
			if ((xmlRxPref_CTType == null) || (xmlRxPref_VerCT == null))
			{
				Log.e("DataStore", "<!ELEMENT Rx-Pref (CTType, VerCT)>");				
				return null;
			}
			
			xmlRetRxPref.addElement("CTType", xmlRxPref_CTType.getValue());
			xmlRetRxPref.addElement("VerCT", xmlRxPref_VerCT.getValue());	
			
			// Example: a client DataStore with an Rx-Pref of text/x-vnote 1.1 and no Rx elements
			// gets back both that Rx-Pref and an Rx of text/x-vnote 1.1.
			if (!bRx)
			{
				XmlElement xmlRx = xmlRet.addElement("Rx");				
				xmlRx.addElement("CTType", xmlRxPref_CTType.getValue());
				xmlRx.addElement("VerCT", xmlRxPref_VerCT.getValue());
			}
		}
			
		if (xmlTxPref != null)
		{
			XmlElement xmlRetTxPref = xmlRet.addElement("Tx-Pref");

			XmlElement xmlTxPref_CTType = xmlTxPref.getChild("CTType");
			XmlElement xmlTxPref_VerCT = xmlTxPref.getChild("VerCT");

			/* <!ELEMENT Tx-Pref (CTType, VerCT)> */
			if ((xmlTxPref_CTType == null) || (xmlTxPref_VerCT == null))
			{
				Log.e("DataStore", "<!ELEMENT Tx-Pref (CTType, VerCT)>");
				return null;
			}
			
			xmlRetTxPref.addElement("CTType", xmlTxPref_CTType.getValue());
			xmlRetTxPref.addElement("VerCT", xmlTxPref_VerCT.getValue());	
			
			if (!bTx)
			{
				XmlElement xmlTx = xmlRet.addElement("Tx");				
				xmlTx.addElement("CTType", xmlTxPref_CTType.getValue());
				xmlTx.addElement("VerCT", xmlTxPref_VerCT.getValue());			
			}
		}
		
		// ParseCTCap returns null for a malformed CTCap and also when the list holds no non-null
		// entry; either way the DataStore fails.
		if ((includeCTCap) && (xmlCTCapList != null))
		{
			ArrayList<XmlElement> xmlRetCTCapList = ParseCTCap(xmlCTCapList);
			if (xmlRetCTCapList == null)
			{
				return null;
			}
			xmlRet.addElement(xmlRetCTCapList);						
		}
		
		
	  	XmlElement xmlDSMem  = xmlElement.getChild("DSMem");
	  	if (xmlDSMem != null)
	  	{
	  		XmlElement xmlRetDSMem = ParseDSMem(xmlDSMem);
	  		if (xmlRetDSMem == null)
	  		{
	  			return null;
	  		}
	  		xmlRet.addElement(xmlRetDSMem);
	  	}
		
		XmlElement xmlSupportHierarchicalSync = xmlElement.getChild("SupportHierarchicalSync");
		if (xmlSupportHierarchicalSync != null)
		{
			xmlRet.addElement("SupportHierarchicalSync");
		}		

		// Without SyncCap, or without a SyncType child list, the whole DataStore is null. Each
		// non-null SyncType value is copied in its original order.
		XmlElement xmlRetSyncCap = new XmlElement("SyncCap");
		if (xmlSyncCap == null)
		{
			return null;
		}
		
		// <!ELEMENT SyncCap (SyncType+)>
		ArrayList<XmlElement> xmlSyncTypeList = xmlSyncCap.getChildList("SyncType");
		if (xmlSyncTypeList == null)
		{
			return null;
		}
	
		int nCount = xmlSyncTypeList.size();
		for (int i=0; i<nCount; i++)
		{
			XmlElement xmlSyncType = xmlSyncTypeList.get(i);
			if (xmlSyncType != null)
			{
				xmlRetSyncCap.addElement("SyncType", xmlSyncType.getValue());
			}
		}
		xmlRet.addElement(xmlRetSyncCap);
		
		return xmlRet;
	}
	
	/**
	 * Copies SharedMem as an empty flag, and MaxMem and MaxID with their values, when present. It
	 * returns a DSMem element in every case, even an empty one.
	 */
	protected XmlElement ParseDSMem(XmlElement xmlElement)
	{
		XmlElement xmlRet = new XmlElement("DSMem");
		
		/* <!ELEMENT DSMem (SharedMem?, MaxMem?, MaxID?)> */
		XmlElement xmlSharedMem = xmlElement.getChild("SharedMem");
		if (xmlSharedMem != null)
		{
			xmlRet.addElement("SharedMem");
		}
			
		XmlElement xmlMaxMem = xmlElement.getChild("MaxMem");
		if (xmlMaxMem != null)
		{
			xmlRet.addElement("MaxMem", xmlMaxMem.getValue());
		}
		
		XmlElement xmlMaxID = xmlElement.getChild("MaxID");
		if (xmlMaxID != null)
		{
			xmlRet.addElement("MaxID", xmlMaxID.getValue());
		}
		
		return xmlRet;
	}
	
	/**
	 * Rebuilds each Property in this order: PropName, Size, DataType, MaxOccur, MaxSize,
	 * NoTruncate, every ValEnum value, DisplayName, and the PropParams. A Property without
	 * PropName, or with PropParams that fail, makes the whole list null. The result list is
	 * created only when the first Property is built, so an input of only null entries also gives
	 * null.
	 */
	protected ArrayList<XmlElement> ParsePropertyList(ArrayList<XmlElement> xmlPropertyList)
	{
		ArrayList<XmlElement> xmlRetList = null;
		
		int nCount = xmlPropertyList.size();
		for (int i=0; i<nCount; i++)
		{
			XmlElement xmlProperty = xmlPropertyList.get(i);
			if (xmlProperty != null)
			{
				/* <!ELEMENT Property (PropName, DisplayName?, Size?, DataType?, DisplayName?, 
								   MaxOccur?, MaxSize?, NoTruncate?, ValEnum*, PropParam?)> */
				/* {PropName, Size, DataType, MaxOccur, MaxSize, NoTruncate, ValEnum, PropParam[]} */
				
				XmlElement xmlPropName = xmlProperty.getChild("PropName");
				if (xmlPropName == null)
				{
					Log.e("ParsePropertyList", "xmlPropName == null");
					return null;
				}
				
				XmlElement xmlRetProperty = new XmlElement("Property");
				
				xmlRetProperty.addElement("PropName", xmlPropName.getValue());
				
				XmlElement xmlSize = xmlProperty.getChild("Size");
				if (xmlSize != null)
				{
					xmlRetProperty.addElement("Size", xmlSize.getValue());
				}
				
				XmlElement xmlDataType = xmlProperty.getChild("DataType");
				if (xmlDataType != null)
				{
					xmlRetProperty.addElement("DataType", xmlDataType.getValue());
				}
				
				XmlElement xmlMaxOccur = xmlProperty.getChild("MaxOccur");
				if (xmlMaxOccur != null)
				{
					xmlRetProperty.addElement("MaxOccur", xmlMaxOccur.getValue());
				}				
				
				XmlElement xmlMaxSize = xmlProperty.getChild("MaxSize");
				if (xmlMaxSize != null)
				{
					xmlRetProperty.addElement("MaxSize", xmlMaxSize.getValue());
				}
				
				XmlElement xmlNoTruncate = xmlProperty.getChild("NoTruncate");
				if (xmlNoTruncate != null)
				{
					xmlRetProperty.addElement("NoTruncate");
				}
				
				ArrayList<XmlElement> xmlValEnumList = xmlProperty.getChildList("ValEnum");
				if (xmlValEnumList != null)
				{
					int nCountsize = xmlValEnumList.size();
					for (int j=0; j<nCountsize; j++)
					{
						XmlElement xmlValEnum = xmlValEnumList.get(j);
						if (xmlValEnum != null)
						{
							xmlRetProperty.addElement("ValEnum", xmlValEnum.getValue());
						}
					}
				}
				
				XmlElement xmlDisplayName = xmlProperty.getChild("DisplayName");
				if (xmlDisplayName != null)
				{
					xmlRetProperty.addElement("DisplayName", xmlDisplayName.getValue());
				}
				
				ArrayList<XmlElement> xmlPropParamList = xmlProperty.getChildList("PropParam");
				if (xmlPropParamList != null)
				{
					ArrayList<XmlElement> xmlRetPropParamList = ParsePropParamList(xmlPropParamList);
					if (xmlRetPropParamList == null)
					{
						Log.e("ParsePropertyList", "xmlRetPropParamList == null");
						return null;
					}
					xmlRetProperty.addElement(xmlRetPropParamList);
				}
				
				if (xmlRetList == null)
				{
					xmlRetList = new ArrayList<XmlElement>();
				}
				xmlRetList.add(xmlRetProperty);
			}
		}
		
		return xmlRetList;
	}
	
	/**
	 * Works like ParsePropertyList for PropParam. ParamName is required, then DataType, the
	 * ValEnum values and DisplayName are copied. Returns null when a ParamName is missing or when
	 * nothing was built.
	 */
	protected ArrayList<XmlElement> ParsePropParamList(ArrayList<XmlElement> xmlPropParamList)
	{
		ArrayList<XmlElement> xmlRetList = null;
		
		int nCount = xmlPropParamList.size();
		for (int i=0; i<nCount; i++)
		{
			XmlElement xmlPropParam = xmlPropParamList.get(i);
			if (xmlPropParam != null)
			{
				// <!ELEMENT PropParam (ParamName, DisplayName?, DataType?, ValEnum*)> 				/* {ParamName, DataType, ValEnum[]} */
				
				XmlElement xmlParamName = xmlPropParam.getChild("ParamName");
				if (xmlParamName == null)
				{
					Log.e("ParsePropParamList", "xmlParamName == null");
					return null;
				}
				
				XmlElement xmlRetPropParam = new XmlElement("PropParam");
				
				xmlRetPropParam.addElement("ParamName", xmlParamName.getValue());
				
				XmlElement xmlDataType = xmlPropParam.getChild("DataType");
				if (xmlDataType != null)
				{
					xmlRetPropParam.addElement("DataType", xmlDataType.getValue());
				}
				
				ArrayList<XmlElement> xmlValEnumList = xmlPropParam.getChildList("ValEnum");
				if (xmlValEnumList != null)
				{
					int nLen = xmlValEnumList.size();
					for (int j=0; j<nLen; j++)
					{
						XmlElement xmlValEnum = xmlValEnumList.get(j);
						if (xmlValEnum != null)
						{
							xmlRetPropParam.addElement("ValEnum", xmlValEnum.getValue());
						}
					}
				}
				
				XmlElement xmlDisplayName = xmlPropParam.getChild("DisplayName");
				if (xmlDisplayName != null)
				{								
					xmlRetPropParam.addElement("DisplayName", xmlDisplayName.getValue());
				}
				
				if (xmlRetList == null)
				{
					xmlRetList = new ArrayList<XmlElement>();
				}
				xmlRetList.add(xmlRetPropParam);
			}
		}
		
		return xmlRetList;
	}
	/**
	 * Rebuilds each CTCap with CTType, VerCT, an empty FieldLevel flag when present, and its
	 * Properties. CTType, VerCT and a Property list are required. Any failure, including a
	 * Property list that builds to null, returns null for the whole CTCap list.
	 */
	protected ArrayList<XmlElement> ParseCTCap(ArrayList<XmlElement> xmlCTCapList)
	{
		ArrayList<XmlElement> xmlRetList = null;
		/* <!ELEMENT CTCap (CTType, VerCT, FieldLevel?, Property+)> */
		/* {CTType, VerCT, FieldLevel, Property[]} */
		int nLen = xmlCTCapList.size();
		for (int i=0; i<nLen; i++)
		{
			XmlElement xmlCTCap = xmlCTCapList.get(i);
			if (xmlCTCap != null)
			{
				XmlElement xmlCTType = xmlCTCap.getChild("CTType");
				XmlElement xmlVerCT = xmlCTCap.getChild("VerCT");
				ArrayList<XmlElement> xmlPropertyList = xmlCTCap.getChildList("Property");
				if ((xmlCTType == null) || (xmlVerCT == null) || (xmlPropertyList == null))
				{
					Log.e("CTCap", "<!ELEMENT CTCap (CTType, VerCT, FieldLevel?, Property+)>");
					return null;
				}
				
				XmlElement xmlRetCTCap = new XmlElement("CTCap");
				xmlRetCTCap.addElement("CTType", xmlCTType.getValue());
				xmlRetCTCap.addElement("VerCT", xmlVerCT.getValue());
				
				XmlElement xmlFieldLevel = xmlCTCap.getChild("FieldLevel");
				if (xmlFieldLevel != null)
				{
					xmlRetCTCap.addElement("FieldLevel");
				}
				
				ArrayList<XmlElement> xmlRetProtertyList = ParsePropertyList(xmlPropertyList);
				if (xmlRetProtertyList== null)
				{
					Log.e("ParseCTCat", "xmlRetProtertyList == null");					
					return null;
				}
				xmlRetCTCap.addElement(xmlRetProtertyList);					
				
				if (xmlRetList == null)
				{
					xmlRetList = new ArrayList<XmlElement>();
				}
				xmlRetList.add(xmlRetCTCap);
			}
		}

		return xmlRetList;
	}
	
	/**
	 * Answers a received Alert; the Status Data is alertStatus, not a code taken from the Alert.
	 * The Alert's Data is stored as the Alert parameter. The Item Target LocURI becomes the app
	 * database name and the Source LocURI the phone database name, which BuildSync, BuildSyncAlert
	 * and ParseAndBuildDataStore use later. A present Target or Source without LocURI, or an
	 * Anchor without Next, fails.
	 */
	protected boolean ParseAlert(XmlElement xmlElement)
	{
		/*
        <SyncBody>
            <Alert>
                <CmdID>31</CmdID>
                <Data>1200</Data>
                <Item>
                    <Source>
                        <LocURI>./ffff/Contact</LocURI>
                         <LocName>Address Book</LocName>
                    </Source>
                    <Meta>
                        <Anchor xmlns="syncml:metinf">
                            <Last />
                            <Next>702</Next>
                            <Count>3</Count>
                        </Anchor>
                    </Meta>
                </Item>
            </Alert>
        </SyncBody>		
		 */
		
		XmlElement xmlCmdID = xmlElement.getChild("CmdID");
		if (xmlCmdID == null)
		{
			return false;
		}
		
		XmlElement xmlStatus = new XmlElement("Status");
		xmlStatus.addElement("CmdID", Integer.toString(commandID++));
		xmlStatus.addElement("MsgRef", Integer.toString(parameter.getMessageID()));
		xmlStatus.addElement("CmdRef", xmlCmdID.getValue());
		xmlStatus.addElement("Cmd", "Alert");
		xmlStatus.addElement("Data", alertStatus);
		
		XmlElement xmlData = xmlElement.getChild("Data");
		if (xmlData != null)
		{
			parameter.setParameter("Alert", xmlData.getValue());
		}
		
		XmlElement xmlItem = xmlElement.getChild("Item");
		if (xmlItem != null)
		{
			XmlElement xmlTarget = xmlItem.getChild("Target");
			if (xmlTarget != null)
			{
				XmlElement xmlTLocURI = xmlTarget.getChild("LocURI");
				if (xmlTLocURI != null)
				{
					parameter.setAppDBName(xmlTLocURI.getValue());
					xmlStatus.addElement("TargetRef", xmlTLocURI.getValue());					
				}
				else
				{
					return false;
				}
			}
			
			XmlElement xmlSource = xmlItem.getChild("Source");
			if (xmlSource != null)
			{
				XmlElement xmlSLocURI = xmlSource.getChild("LocURI");
				if (xmlSLocURI != null)
				{
					parameter.setPhoneDBName(xmlSLocURI.getValue());					
					xmlStatus.addElement("SourceRef", xmlSLocURI.getValue());
				}
				else
				{
					return false;
				}
			}
			
			XmlElement xmlMeta = xmlItem.getChild("Meta");
			if (xmlMeta != null)
			{
				XmlElement xmlAnchor = xmlMeta.getChild("Anchor");
				if (xmlAnchor != null)
				{
					XmlElement xmlNext = xmlAnchor.getChild("Next");
					if (xmlNext != null)
					{	
						XmlElement retXmlItem = xmlStatus.addElement("Item");
						XmlElement retData = retXmlItem.addElement("Data");
						XmlElement retAnchor = retData.addElement("Anchor");					
						retAnchor.addAttr("xmlns", "syncml:metinf");
						// Only Next is echoed; Last and any Count in the received Anchor are not
						// passed on.
						retAnchor.addElement("Next", xmlNext.getValue());
					}
					else
					{
						return false;
					}
				}

				XmlElement xmlMaxObjSize = xmlMeta.getChild("MaxObjSize");
				if (xmlMaxObjSize != null)
				{
					// As in ParseSync, a numeric MaxObjSize here switches on the MaxObjSize Meta
					// in BuildSync, and a non-numeric one throws NumberFormatException.
					parameter.setMaxObjectSize(Integer.parseInt(xmlMaxObjSize.getValue()));
					parameter.setSupportMaxObjectSize(true);
				}					
			}			
		}
		
		statusList.add(xmlStatus);	
		// The first Alert raises any status below 10 to 10, which makes the next body build add
		// the 201 Alert. Later Alerts leave a higher status alone.
		if (parameter.getAppStatus() < 10)
		{
			parameter.setAppStatus(10);
		}
		return true;
	}
}
