/*
 * Loads the AT command script ATCommand.xml from the app's assets once, then, for a named policy,
 * walks its sections in a fixed order: param, init, queryinfo, syncstart and syncend. Each element
 * becomes a call on the ATReadThread passed in, and that handler does the port I/O. Between steps
 * the handler's exit flag is polled, and a CancelException stops the run. Syncend runs after a
 * normal finish and also after any exception, and the failure is then reported as CommonException.
 * AT commands that lack count, timeout or result attributes get "1", "60000" and "false".
 */
package com.quanonix.atparser;

import android.content.Context;
import android.content.res.Resources;

import com.quanonix.ATReadThread;
import com.quanonix.CancelException;
import com.quanonix.CommonException;
import com.quanonix.bluetooth.ExceptionForUI;
import com.quanonix.log.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * put the config info from the xml file into the javass
 */
public class ATConfiguration {

	private Document doc = null;
	private String TAG = "Configuration";
	private ATReadThread atHandler = null;

	/**
	 * The document is loaded before the handler is stored, so a missing or unparsable asset throws
	 * from here and no instance is created.
	 */
	public ATConfiguration(Context activity, ATReadThread sender)
			throws Exception {
		setDocument(activity);
		atHandler = sender;
	}

	private void setDocument(Context activity) throws Exception {
		InputStream ins = null;
		try {
			Resources r = activity.getResources();
			ins = r.getAssets().open("ATCommand.xml");
			SAXReader xmlReader = new SAXReader();
			doc = xmlReader.read(ins);
		} catch (Exception e) {
			// Any failure to open or parse the asset is reported as CommonException, and the
			// original cause is not kept.
			throw new CommonException();
		} finally {
			// The stream is closed on both paths; a failing close is only printed and does not
			// hide the read result.
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the sections of a policy in ATCommand.xml in order: param, init,
	 * queryinfo, syncstart and finally syncend.
	 * 
	 * 1.<cmd property="parser" policy|id="high" /> sets the parser policy
	 * 2.<cmd property="at" count='1' result='true' timeout='10000'
	 * reg_match="XXX" reg_split="XXX">command</cmd> sends an AT command; with
	 * reg_match and reg_split set, the returned data is parsed
	 * 3.<cmd property="sleep">1000</cmd> sleeps
	 * 4.<operation name="read" totalcapacity="XX" usedcapacity="XX" /> reads
	 * all items with the read cmd below it (startidx, step, timeout)
	 * 
	 * @param policyName id of the policy
	 * @throws Exception
	 * @throws ExceptionForUI
	 */
	@SuppressWarnings("static-access")
	public void sendCommAfterGetParamers(String policyName) throws Exception,
			ExceptionForUI {
		// Every section below runs inside this try. An exception from any of them, such as a
		// cancel or a bad sleep value, skips the remaining sections and goes to the catch, which
		// still runs syncend.
		try {
			Node nodeparam = this.doc.selectSingleNode(
					"//atcommand/policy[@id='" + policyName + "']/param");
			// Without a param section the handler is told not to wait for the parser. With one,
			// each waitparser child sets the flag, which is true only for the text "1". If there
			// are several, the last one wins; if there are none, the flag is left as it was.
			if (nodeparam == null) {
				atHandler.SetWaitParser(false);
			} else {
				Element e = (Element) nodeparam;
				List<Element> eList = e.elements();
				int size = eList.size();
				for (int i = 0; i < size; i++) {
					Element element = (Element) eList.get(i);
					String nodeName = element.getName();
					if ("waitparser".equalsIgnoreCase(nodeName)) {
						String txt = element.getTextTrim().trim();
						atHandler.SetWaitParser("1".equals(txt));
					}
				}

			}

			// selectSingleNode takes the first init element of the policy, and its element
			// children are handled in document order.
			Node node = this.doc
					.selectSingleNode("//atcommand/policy[@id='" + policyName
							+ "']/init");
			Element e = (Element) node;
			List<Element> eList = e.elements();
			int size = eList.size();
			for (int i = 0; i < size; i++) {
				Element element = (Element) eList.get(i);
				String nodeName = element.getName();
				// The exit flag is checked before every child of init, not only before cmd
				// elements, so a cancel takes effect between two commands.
				if (atHandler.GetExitDotask()) {
					throw new CancelException();
				}
				if ("cmd".equalsIgnoreCase(nodeName)) {

					String pv = element.attributeValue("property");
					// The operation property reads its action from the element text by prefix,
					// ignoring case. "sleep:500" splits into "sleep" and "500" and sleeps 500 ms,
					// while "sleep", "sleep:" or "sleep:x" do nothing because the part after the
					// colon must be all digits. Text starting with portopen or portclose opens or
					// closes the port.
					if (pv.equalsIgnoreCase("operation")) {
						String txt = element.getTextTrim().trim();
						if (txt != null && txt.toLowerCase().indexOf("sleep") == 0) {
							String[] s = txt.split(":");
							if (s.length > 1 && s[1] != null && Pattern.matches("\\d+", s[1])) {
								int t = Integer.parseInt(s[1]);
								Thread.sleep(t);
							}
						}else if(txt != null && txt.toLowerCase().indexOf("portopen") == 0){
							atHandler.OpenPort();
						}else if(txt != null && txt.toLowerCase().indexOf("portclose") == 0){
							atHandler.Close();
						}
					} else if (pv.equalsIgnoreCase("portopen")) {
						atHandler.OpenPort();
					} else if (pv.equalsIgnoreCase("callback")) {
						String callBack = element.getTextTrim();
						Logger.d(TAG, "callBack:" + callBack);
						atHandler.SetCallbackStr(callBack);
					}

					else if (pv.equalsIgnoreCase("at")) {
						String count = element.attributeValue("count");
						if (count == null) {
							count = "1";
						}
						String timeout = element.attributeValue("timeout");
						if (timeout == null) {
							timeout = "60000";
						}
						String result = element.attributeValue("result");
						if (result == null) {
							result = "false";
						}
						String cmd = element.getTextTrim();

						StringBuffer sb = new StringBuffer();
						sb.append("Count = ").append(count).append(", ");
						sb.append("Result = ").append(result).append(", ");
						sb.append("Timeout = ").append(timeout).append(", ");
						sb.append("Cmd = ").append(cmd);
						Logger.d(TAG, sb.toString());

						
						atHandler.sendInitComm(count, result, timeout, cmd);
					} else if (pv.equalsIgnoreCase("sleep")) {
						String sleep = element.getTextTrim();
						Logger.d(TAG, "Sleep:" + sleep);
						// The text must be a plain integer of milliseconds; anything else throws
						// NumberFormatException, which ends the run through the outer catch.
						int intSleep = Integer.parseInt(sleep);
						long l = intSleep;
						try {
							Thread.sleep(l);
						} catch (Exception e1) {
							e1.printStackTrace();
							// An interrupted init sleep propagates to the outer catch, so
							// queryinfo and syncstart are not run.
							throw e1;
						}
					}
				}
			}
			/*
			 * Queryinfo
			 */
			List<Node> queryList = this.doc.selectNodes("//atcommand/policy[@id='"
					+ policyName + "']/queryinfo");
			// A policy may hold several queryinfo sections. They run in document order, and the
			// exit flag is checked once per section, not per command.
			int querySize = queryList.size();
			for (int i = 0; i < querySize; i++) {

				if (atHandler.GetExitDotask()) {
					throw new CancelException();
				}
				Node queryNode = queryList.get(i);
				Element queryE = (Element) queryNode;
				// caletype "1" skips this section
				String caletype = queryE.attributeValue("caletype");
				if (caletype != null && caletype.equals("1")){
					continue;
				}
				List<Element> queryEchildList = queryE.elements();
				int queryEchildSize = queryEchildList.size();
				for (int j = 0; j < queryEchildSize; j++) {
					Element cE = (Element) queryEchildList.get(j);
					// Only cmd children are executed; other elements inside queryinfo are ignored.
					if (cE.getName().equalsIgnoreCase("cmd")) {
						execCMDCommand(cE);
					}
				}
			}
			/*
			 * Syncstart
			 */
			List<Node> operList = this.doc.selectNodes("//atcommand/policy[@id='"
					+ policyName + "']/syncstart");
			// Syncstart sections get the same per-section cancel check and caletype skip as
			// queryinfo, and they may also contain operation elements.
			int operSize = operList.size();
			for (int i = 0; i < operSize; i++) {

				if (atHandler.GetExitDotask()) {
					throw new CancelException();
				}
				Node syncNode = operList.get(i);
				Element syncE = (Element) syncNode;
				String caletype = syncE.attributeValue("caletype");
				// caletype "1" skips this section
				if (caletype != null && caletype.equals("1")){
					continue;
				}
				syncE.attributeValue("location");
				List<Element> syncEchildList = syncE.elements();
				int syncEchildSize = syncEchildList.size();
				for (int j = 0; j < syncEchildSize; j++) {

					Element cE = (Element) syncEchildList.get(j);
					String cEName = cE.getName();
					if (cEName.equalsIgnoreCase("cmd")) {
						execCMDCommand(cE);
					} else if (cEName.equalsIgnoreCase("operation")) {
						String capacity = cE.attributeValue("totalcapacity");
						String usecapacity = cE.attributeValue("usedcapacity");
						String property = cE.attributeValue("name");
						// For a read operation the command is not taken from cE's own children.
						// The XPath starts at the policy, so it picks the first cmd under any
						// syncstart/operation of that policy. Its startidx and step go to
						// sendReadComm as given, possibly null, with the operation's totalcapacity
						// and usedcapacity.
						if (property.equalsIgnoreCase("read")) {
							Node readerNode = this.doc
									.selectSingleNode("//atcommand/policy[@id='"
											+ policyName
											+ "']/syncstart/operation/cmd");
							Element rE = (Element) readerNode;
							String readerProperty = rE
									.attributeValue("property");
							if (readerProperty.equalsIgnoreCase("read")) {
								String startidx = rE.attributeValue("startidx");
								String step = rE.attributeValue("step");
								String timeout = rE.attributeValue("timeout");
								if (timeout == null) {
									timeout = "60000";
								}
								String cmd = rE.getTextTrim();
								StringBuffer sb = new StringBuffer();
								sb.append("Cmd:").append(cmd).append("\n");
								sb.append("Capacity:").append(capacity).append("\n");
								sb.append("Usecapacity:").append(usecapacity).append("\n");
								sb.append("Startidx:").append(startidx).append("\n");
								sb.append("Step:").append(step).append("\n");
								sb.append("timeout:").append(timeout).append("\n");
								Logger.d(TAG, sb.toString());
								atHandler.sendReadComm(cmd, capacity,
										usecapacity, startidx, step, timeout);
							}
						}
					}
				}
			}

			// Syncend runs here only after all earlier sections finish without an exception.
			doSyncend(policyName);
		} catch (Exception e1) {
			e1.printStackTrace();
			// On failure, syncend still runs before the error is replaced by CommonException; if
			// doSyncend throws here, that exception propagates instead.
			doSyncend(policyName);
			throw new CommonException();
		}
	}

	/**
	 * Runs one cmd element of a queryinfo or syncstart section according to its property. Parser
	 * sets the parser policy, at sends a command, sleep pauses, callback is ignored, and any other
	 * property does nothing.
	 */
	private void execCMDCommand(Element cE) throws Exception {
		String cmd = cE.getTextTrim();
		String property = cE.attributeValue("property");
		String policy = cE.attributeValue("policy");
		
		// The parser policy may be given as policy or, failing that, as id; an empty or absent
		// value leaves the handler's policy unchanged.
		if(policy==null){
			policy = cE.attributeValue("id");
		}
		
		if(property.equalsIgnoreCase("parser")){
		    if ((policy != null) && (policy.length()>0)){
			    atHandler.SetParserPolicy(policy);
		    }
			return;
		}

		if (property.equalsIgnoreCase("at")) {
			String count = cE.attributeValue("count");
			if (count == null) {
				count = "1";
			}
			String timeout = cE.attributeValue("timeout");
			if (timeout == null) {
				timeout = "60000";
			}
			String result = cE.attributeValue("result");
			if (result == null) {
				result = "false";
			}
			String regMatch = cE.attributeValue("reg_match");
			String regSplit = cE.attributeValue("reg_split");

			StringBuffer sb = new StringBuffer();
			sb.append("Count = ").append(count).append(", ");
			sb.append("Result = ").append(result).append(", ");
			sb.append("Timeout = ").append(timeout).append(", ");
			sb.append("regMatch = ").append(regMatch).append(", ");
			sb.append("regSplit = ").append(regSplit).append(", ");
			sb.append("Cmd = ").append(cmd);
			Logger.d(TAG, sb.toString());

			// The reply is parsed into the handler's map only when both reg_match and reg_split
			// are present. With one or neither, the command goes through sendOperComm and its
			// reply is not parsed here.
			if (regMatch != null && regSplit != null) {
				List<Attribute> l = cE.attributes();
				int aSize = l.size();

				ArrayList<String> pList = new ArrayList<String>();
				// Every attribute other than the six handled ones is passed on as "name:value".
				// For example, property="at" reg_match="a" reg_split="b" field="num" gives the
				// list ["field:num"]; policy or id attributes would be included too.
				for (int m = 0; m < aSize; m++) {
					Attribute a = (Attribute) l.get(m);
					String aName = a.getName();
					if (!aName.equalsIgnoreCase("reg_match")
							&& !aName.equalsIgnoreCase("reg_split")
							&& !aName.equalsIgnoreCase("property")
							&& !aName.equalsIgnoreCase("count")
							&& !aName.equalsIgnoreCase("result")
							&& !aName.equalsIgnoreCase("timeout")) {
						String aValue = a.getValue();
						String nAndv = aName + ":" + aValue;
						pList.add(nAndv);
					}
				}
				atHandler.sendCommThenPutDataInMap(cmd,
						regMatch, regSplit, pList, count, result, timeout);
			} else {
				atHandler.sendOperComm(count, result, timeout, cmd);
			}
			
		} else if (property.equalsIgnoreCase("callback"))
		{
			// callback is only taken from the init section
			return;
		}
		else if (property.equalsIgnoreCase("sleep")) {
			String sleep = cE.getTextTrim();
			Logger.d(TAG, "Sleep:" + sleep);

			// As in init, sleep text that is not an integer throws NumberFormatException and an
			// interrupted sleep is rethrown; both end the run through the caller's catch.
			int intSleep = Integer.parseInt(sleep);
			long l = intSleep;
			try {
				Thread.sleep(l);
			} catch (Exception e1) {
				throw e1;
			}
		}

	}

	/**
	 * Runs the cmd children of the policy's syncend in order; without a syncend the list is empty
	 * and nothing is sent. Elements with no property attribute are skipped. The exit flag is not
	 * checked here, so syncend runs to its end unless a step throws.
	 */
	private void doSyncend(String policyName) throws InterruptedException {
		List<Node> endList = this.doc.selectNodes("//atcommand/policy[@id='"
				+ policyName + "']/syncend/cmd");
		int listSize = endList.size();
		for (int i = 0; i < listSize; i++) {
			Node endNode = (Node) endList.get(i);
			Element endE = (Element) endNode;
			String attrValue = endE.attributeValue("property");

			/**
			 * <cmd property="sleep"> 10
			 * </cmd><cmd property="at" count=1 result='true' timeout=6000>+++
			 * </cmd>
			 */
			if (attrValue != null && attrValue.equalsIgnoreCase("at")) {
				// The defaults match the other sections, and the command is sent with
				// sendNormalComm.
				String count = endE.attributeValue("count");
				if (count == null) {
					count = "1";
				}
				String timeout = endE.attributeValue("timeout");
				if (timeout == null) {
					timeout = "60000";
				}
				String result = endE.attributeValue("result");
				if (result == null) {
					result = "false";
				}
				String cmd = endE.getTextTrim();

				StringBuffer sb = new StringBuffer();
				sb.append("Count = ").append(count).append(", ");
				sb.append("Result = ").append(result).append(", ");
				sb.append("Timeout = ").append(timeout).append(", ");
				sb.append("Cmd = ").append(cmd);
				Logger.d(TAG, sb.toString());

				atHandler.sendNormalComm(count, result, timeout, cmd);
			} else if (attrValue != null && attrValue.equalsIgnoreCase("sleep")) {
				String sleep = endE.getTextTrim();
				Logger.d(TAG, "Sleep:" + sleep);

				// Text that is not an integer throws NumberFormatException out of doSyncend, and
				// the remaining syncend commands are not run.
				int intSleep = Integer.parseInt(sleep);
				long l = intSleep;
				try {
					// Here an interrupted sleep is only printed and the remaining syncend commands
					// still run, unlike the sleeps in init and execCMDCommand, which rethrow.
					Thread.sleep(l);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (attrValue != null && attrValue.equalsIgnoreCase("operation")) {
				String closeAttrValue = endE.getTextTrim();
				// Here portclose must match the whole text, ignoring case, whereas init accepts it
				// as a prefix. The sleep:N form works as in init, and portopen is not handled in
				// syncend.
				if(closeAttrValue.equalsIgnoreCase("portclose")){
					atHandler.Close();
				}else if (closeAttrValue != null && closeAttrValue.toLowerCase().indexOf("sleep") == 0) {
					String[] s = closeAttrValue.split(":");
					if (s.length > 1 && s[1] != null && Pattern.matches("\\d+", s[1])) {
						int t = Integer.parseInt(s[1]);
						Thread.sleep(t);
					}
				}
			}
		}
	}
}
