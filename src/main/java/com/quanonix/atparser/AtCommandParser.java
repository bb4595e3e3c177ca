/*
 * Runs named policies from the XML asset ATCommand.xml and sends each step to the shared
 * ATReadThread. execute looks up /atcommand/policy with a matching id and walks its sections in a
 * fixed order: params sets whether the read thread waits for responses, init opens ports and sends
 * setup commands, queryinfo and syncstart send queries and reads (mostly through runCommand), and
 * syncend sends the closing commands. The constructor builds the document once, and every later
 * XPath lookup reads it. Syncend runs once whether the earlier stages finish or fail, and failures
 * then surface as CommandException.
 */
package com.quanonix.atparser;

import android.content.Context;
import android.content.res.AssetManager;

import com.quanonix.ATReadThread;
import com.quanonix.CommandException;
import com.quanonix.ObexCancelException;
import com.quanonix.bluetooth.UiException;
import com.quanonix.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class AtCommandParser
{
	/**
	 * Parsed once by the constructor; lookups only read this tree.
	 */
	private Document doc = null;
	private XPath xpath = XPathFactory.newInstance().newXPath();
	private String logTag = "Configuration";
	private ATReadThread readThread = null;

	
	/**
	 * The document loads before the read thread is stored, so a missing or malformed asset throws
	 * CommandException first.
	 */
	public AtCommandParser(Context context, ATReadThread readThread) throws CommandException{
		loadDocument(context);
		this.readThread = readThread;
	}
	
	private void loadDocument(Context context) throws CommandException{
		InputStream istream = null;
		try {			
			AssetManager assetManager = context.getResources().getAssets();
			// The asset name is fixed, so every policy must be a policy element with an id under
			// atcommand in this one file.
			istream = assetManager.open("ATCommand.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			doc = builder.parse(istream);	
			istream.close();			
		} catch (Exception e) {
			// Any failure, from a missing asset to invalid XML, becomes a CommandException with no
			// cause attached.
			throw new CommandException();
		}
	}
	
	/**
	 * Carries out one cmd element from queryinfo or syncstart, chosen by its property attribute:
	 * parser passes a policy name to the read thread, at sends the element text as a command,
	 * sleep pauses, and callback or any other value does nothing. DOM getAttribute returns an
	 * empty string for an absent attribute, so the length tests are what detect missing values.
	 */
	private void runCommand(Element element) throws InterruptedException
	{
		String value = element.getTextContent();
		String property = element.getAttribute("property");
		String policy = element.getAttribute("policy");
		// An empty policy falls back to id, so a parser cmd with id contacts and no policy sends
		// contacts.
		if(policy == null || policy.length()<=0)
			policy = element.getAttribute("id");
		
		if(property.equalsIgnoreCase("parser") && policy != null)
		{
			// A parser cmd with neither attribute has an empty name and sends nothing.
			if(policy.length() > 0)
				readThread.sendMessage(policy);
		} else if(property.equalsIgnoreCase("at")){
			String count = element.getAttribute("count");
			// Defaults stay strings (count 1, timeout 60000, result false); the read thread
			// receives them unparsed.
			if(count == null || count.length()<=0)
				count = "1";
			String timeout = element.getAttribute("timeout");
			if(timeout == null || timeout.length()<=0)
				timeout = "60000";
			String generateResult = element.getAttribute("result");
			if(generateResult == null || generateResult.length()<=0)
				generateResult = "false";			
			String regMatch = null;
			// getAttributeNode tells an absent attribute from an empty one, so these three stay
			// null only when missing, while an empty reg_match arrives as an empty string.
			if(element.getAttributeNode("reg_match") != null)
				regMatch = element.getAttribute("reg_match");
			String regSplit = null;
			if(element.getAttributeNode("reg_split") != null)
				regSplit = element.getAttribute("reg_split");
			String lstId = null;
			if(element.getAttributeNode("lst_match") != null)
				lstId = element.getAttribute("lst_match");
			StringBuffer tips = new StringBuffer();
			tips.append("Count = ").append(count).append(", ");
			tips.append("Result = ").append(generateResult).append(", ");
			tips.append("Timeout = ").append(timeout).append(", ");
			tips.append("regMatch = ").append(regMatch).append(", ");
			tips.append("regSplit = ").append(regSplit).append(", ");
			tips.append("Cmd = ").append(value);
			Logger.info(logTag, tips.toString());
			
			// Capturing needs both reg_match and reg_split, or lst_match alone; otherwise the
			// command goes out as an operation command.
			if((regMatch != null && regSplit != null) || lstId != null)
			{	
				NamedNodeMap attributes = element.getAttributes();
				int cnt = attributes.getLength();
				ArrayList<String> storeList = new ArrayList<String>();
				String list = null;
				// Every attribute outside the seven control names is stored as name:value,
				// including policy, id and list. For example, property at, reg_match, reg_split
				// and name tel give a storeList holding only name:tel.
				for (int i = 0; i < cnt; i++)
				{
					Attr attribute = (Attr) attributes.item(i);
					String name = attribute.getName();
					if (!(name.equalsIgnoreCase("reg_match")
						|| name.equalsIgnoreCase("reg_split")
						|| name.equalsIgnoreCase("property")
						|| name.equalsIgnoreCase("count")
						|| name.equalsIgnoreCase("result") 
						|| name.equalsIgnoreCase("timeout") 
						|| name.equalsIgnoreCase("lst_match")))
					{
						// A list attribute is also registered with the read thread and passed on
						// separately, and it still appears in storeList.
						if(name.equalsIgnoreCase("list"))
						{	
							list = attribute.getValue();
							readThread.ensureListKey(list);
						}
						String keyName = attribute.getValue();
						storeList.add(name + ":" + keyName);
					}
				}
				readThread.sendCommThenPutDataInMap(value,
										regMatch,
										regSplit,
										storeList,
										count,
										generateResult,
										timeout,
										lstId,
										list);
			}
			else{
				readThread.sendOperComm(count, generateResult, timeout, value);
			}
		} else if(property.equalsIgnoreCase("callback"))
		{
			// callbacks are not run for query and sync commands
		} else if(property.equalsIgnoreCase("sleep"))
		{
			String time = element.getTextContent();
			Logger.info(logTag, "Sleep:" + time);		
			// The text must be a bare integer; whitespace or letters throw NumberFormatException,
			// which propagates to the catch in execute.
			long sleepTime = Integer.parseInt(time);
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				// Thread.sleep throws only InterruptedException, so this rethrow fits the throws
				// clause and stops the remaining commands.
				throw e;
			}
		}	
	}
	
	//syncend operation
	private void runSyncEnd(String policyName) throws CommandException, InterruptedException
	{
		// Sends each syncend cmd of the policy in document order: at commands go out through
		// sendNormalComm, sleep pauses, and operation closes the port or waits for sleep:N. This
		// stage has no stop check, and an interrupted sleep cmd is swallowed, so the closing
		// commands continue.
		try{
			// The policy name is pasted into a quoted XPath literal, so a name containing a single
			// quote gives an invalid expression, reported as CommandException.
			Object synEnd = xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/syncend/cmd", doc, XPathConstants.NODESET);
			NodeList syncEndCmds = (NodeList)synEnd;
			for(int i=0; i< syncEndCmds.getLength(); i++)
			{
				Element elem = (Element)syncEndCmds.item(i);
				String property = elem.getAttribute("property");			
				if(property != null && property.equalsIgnoreCase("at")){

					String count = elem.getAttribute("count");
					if(count == null || count.length()<=0)
						count = "1";
					String timeout = elem.getAttribute("timeout");
					if(timeout == null || timeout.length()<=0)
						timeout = "60000";
					String generateResult = elem.getAttribute("result");
					if(generateResult == null || generateResult.length()<=0)
						generateResult = "false";
					String value = elem.getTextContent();

					StringBuffer tips = new StringBuffer();
					tips.append("Count = ").append(count).append(", ");
					tips.append("Result = ").append(generateResult).append(", ");
					tips.append("Timeout = ").append(timeout).append(", ");
					tips.append("Cmd = ").append(value);
					Logger.info(logTag, tips.toString());
					readThread.sendNormalComm(count, generateResult, timeout, value);
				}
				else if(property != null && property.equalsIgnoreCase("sleep")){
					String time = elem.getTextContent();
					Logger.info(logTag, "Sleep:" + time);		
					long sleepTime = Integer.parseInt(time);
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//Operation, like portclose
				else if(property != null && property.equalsIgnoreCase("operation")){
					String operation = elem.getTextContent();
					// Compared whole and untrimmed, unlike the trimmed prefix match in init, so
					// the text must be exactly portclose apart from letter case.
					if(operation.equalsIgnoreCase("portclose"))
						readThread.closeConnection();
					else if(operation != null && operation.toLowerCase().indexOf("sleep") == 0){
						// For sleep:250 the split gives sleep and 250, and the thread sleeps 250
						// ms; a non-numeric value is skipped.
						String[] temp = operation.split(":");
						if(temp[1] != null && Pattern.matches("\\d+", temp[1])){
							int num = Integer.parseInt(temp[1]);
							Thread.sleep(num);
						}
					}
				}
			}
		} catch (XPathExpressionException e) {
			// Only XPath errors are caught here; exceptions from the read thread leave the method
			// unchanged.
			e.printStackTrace();
			throw new CommandException();
		}
	}
	
	/**
	 * Each stage is a separate XPath lookup for the same policy id, and the element loops use
	 * getElementsByTagName with *, which walks all descendants in document order, not only direct
	 * children.
	 */
	public void execute(String policyName) throws UiException, CommandException, InterruptedException{	
	  	//Set Whether Need Waiting for Response
		boolean syncEndStarted = false;
		try {
			Object waitParam = xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/params", doc, XPathConstants.NODE);
			Element params = (Element)waitParam;
			if(params == null)
				readThread.setWaitForResponse(false);
			else{
		       NodeList list = params.getElementsByTagName("*");
		       // Each waitparser descendant sets the flag (trimmed text 1 means wait, anything
		       // else means no wait), so the last one wins.
		       for(int i=0; i<list.getLength(); i++){
		    	   Element elem = (Element)list.item(i);
		    	   if("waitparser".equalsIgnoreCase(elem.getTagName())){
		    		   String waitFlag = elem.getTextContent().trim();
		    		   if("1".equals(waitFlag))
		    			   readThread.setWaitForResponse(true);
		    		   else
		    			   readThread.setWaitForResponse(false);
		    	   }
		       }
			}
			
			Object initNode = xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/init", doc, XPathConstants.NODE);
			Element initElement = (Element)initNode;
			// The init section is required: without it initElement is null, and the resulting
			// exception reaches the catch, which still runs syncend.
			NodeList list = initElement.getElementsByTagName("*");
			for(int i=0; i<list.getLength(); i++){
				Element elem = (Element)list.item(i);
				String type = elem.getTagName();
				// Checked before every init descendant, cmd or not; the cancel exception is caught
				// below and ends as CommandException after syncend.
				if(readThread.isStopped())
					throw new ObexCancelException();
				
				if(! "cmd".equalsIgnoreCase(type))
					continue;
				String property = elem.getAttribute("property");
				if(property.equalsIgnoreCase("operation")){
					// Trimmed and matched by prefix in any case, so sleep:500, portopen and
					// PortClose are all accepted.
					String operation = elem.getTextContent().trim();
					//Sleep
					if(operation != null && operation.toLowerCase().indexOf("sleep") == 0){
						String[] temp = operation.split(":");
						if(temp[1] != null && Pattern.matches("\\d+", temp[1])){
							int num = Integer.parseInt(temp[1]);
							Thread.sleep(num);
						}
					}
					//PortOperation
					else if(operation != null && operation.toLowerCase().indexOf("portopen") == 0){
						readThread.connectFirstUuid();
					}
					else if(operation != null && operation.toLowerCase().indexOf("portclose") == 0){
						readThread.closeConnection();
					}					
				}
				else if(property.equalsIgnoreCase("portopen")){
					readThread.connectFirstUuid();
				}
				else if(property.equalsIgnoreCase("callback"))
				{
					String cbTxt = elem.getTextContent();
					Logger.info(logTag, "callBack:" + cbTxt);
					readThread.setCallbackText(cbTxt);
				}
				else if(property.equalsIgnoreCase("at")){
					String count = elem.getAttribute("count");
					if(count == null || count.length()<=0)
						count = "1";
					String timeout = elem.getAttribute("timeout");
					if(timeout == null || timeout.length()<=0)
						timeout = "60000";
					String generateResult = elem.getAttribute("result");
					if(generateResult == null || generateResult.length()<=0)
						generateResult = "false";
					String value = elem.getTextContent();
					
					StringBuffer tips = new StringBuffer();
					tips.append("Count = ").append(count).append(", ");
					tips.append("Result = ").append(generateResult).append(", ");
					tips.append("Timeout = ").append(timeout).append(", ");
					tips.append("Cmd = ").append(value);
					Logger.info(logTag, tips.toString());
					
					readThread.sendInitComm(count, generateResult, timeout, value);
				} 
				else if(property.equalsIgnoreCase("sleep")){
					String time = elem.getTextContent();
					Logger.info(logTag, "Sleep:" + time);		
					long sleepTime = Integer.parseInt(time);
					try {
						Thread.sleep(sleepTime);
					} catch (Exception e) {
						e.printStackTrace();
						// An interrupted sleep in init is rethrown, so syncend still runs.
						throw e;
					}
				}	
			}
			
			Object queryinfo = xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/queryinfo", doc, XPathConstants.NODESET);
			NodeList queryinfos = (NodeList) queryinfo;
			for (int i = 0; i < queryinfos.getLength(); i++) {
				if(readThread.isStopped())
					throw new ObexCancelException();
				Element elem = (Element) queryinfos.item(i);
				String caletypeStr = elem.getAttribute("caletype");
				// A missing caletype reads as an empty string, so that section runs; only caletype
				// 1 is skipped.
				if(caletypeStr == null || !caletypeStr.equals("1")){
					NodeList subCmds = elem.getElementsByTagName("*");
					for(int j=0; j<subCmds.getLength(); j++){
						Element curElem = (Element)subCmds.item(j);
						String type = curElem.getTagName();
						if(type.equalsIgnoreCase("cmd"))
							runCommand(curElem);
					}
				}
			}
			
			Object synStart = xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/syncstart", doc, XPathConstants.NODESET);
			NodeList syncStarts = (NodeList)synStart;
			for(int i=0; i< syncStarts.getLength(); i++){
				if(readThread.isStopped())
					throw new ObexCancelException();
				Element entry = (Element)syncStarts.item(i);
				String caletypeStr = entry.getAttribute("caletype");
				if(caletypeStr == null || !caletypeStr.equals("1")){
					String location = entry.getAttribute("location");
					NodeList elements = entry.getElementsByTagName("*");
					for(int j=0; j<elements.getLength(); j++){
						Element elem = (Element)elements.item(j);
						String type = elem.getTagName();
						// The read cmd nested inside an operation is also visited here, but
						// runCommand has no branch for property read, so it is sent only through
						// sendReadComm below.
						if(type.equalsIgnoreCase("cmd"))
							runCommand(elem);
						else if(type.equalsIgnoreCase("operation")){
							String total = elem.getAttribute("totalcapacity");
							String userd = elem.getAttribute("usedcapacity");							
							String name = elem.getAttribute("name");
							// The capacities come from the operation element, and start index,
							// step and timeout come from its cmd; all reach the read thread as
							// strings, and only timeout gets a default.
							if(name.equalsIgnoreCase("read"))
							{
								String queryStr = "cmd";
								// This takes the first cmd child of the operation element
								// being handled.
								Element qry = (Element)xpath.evaluate(queryStr, elem, XPathConstants.NODE);
								String at = qry.getAttribute("property");
								if(at.equalsIgnoreCase("read")){									
									String startIdx = qry.getAttribute("startidx");
									String step = qry.getAttribute("step");
									String timeout = qry.getAttribute("timeout");
									if(timeout == null || timeout.length()<=0)
										timeout = "60000";
									String value = qry.getTextContent();
									StringBuffer tips = new StringBuffer();
									tips.append("Cmd:").append(value).append("\n");
									tips.append("Capacity:").append(total).append("\n");
									tips.append("Usecapacity:").append(userd).append("\n");
									tips.append("Startidx:").append(startIdx).append("\n");
									tips.append("Step:").append(step).append("\n");
									tips.append("timeout:").append(timeout).append("\n");
									Logger.info(logTag, tips.toString());
									readThread.sendReadComm(value, total, userd, startIdx, step, timeout);
								}
							}
						}
					}	
				}
			}	
			// If syncend itself throws here, the catch does not run it again.
			syncEndStarted = true;
			runSyncEnd(policyName);
		} catch (Exception e) {
			e.printStackTrace();
			// Syncend runs here only if the failure came before it started. The original exception
			// is only printed, so callers see CommandException, even for interruptions and stop
			// requests, unless syncend itself fails here.
			if(!syncEndStarted)
				runSyncEnd(policyName);
			throw new CommandException();
		}
	}

}
