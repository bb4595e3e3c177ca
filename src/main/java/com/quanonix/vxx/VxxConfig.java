/*
 * Loads parser settings and tag-to-number tables for one record kind (vCard, vCalendar or vMsg)
 * from the XML asset "VxxConfig.xml". LoadConfig parses the asset with DOM and walks the root's
 * children in document order, sending each "spec" element to ParseSpec and each "fieldid" element
 * to ParseFieldID. The spec pass fills the escape, charset and SMS flag fields, and also writes
 * escape settings into static fields of VCardParser_V21 and VCalParser_V10, so those settings are
 * shared by every parser instance. The fieldid pass fills the public HashMaps, choosing which
 * "group" to read by comparing its id with the sParser* fields. Element and attribute names are
 * matched case-insensitively, except the "module" element name.
 */
package com.quanonix.vxx;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.quanonix.vxx.vcalendar.VCalParser_V10;
import com.quanonix.vxx.vcard.VCardParser_V21;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VxxConfig {
	/**
	 * Every string field starts as "default", so ParseFieldID looks for groups with id "default"
	 * unless these are changed before it runs.
	 */
	private String  sPolicyID = "default";
	private String  sSpecName = "default";
	private String  sParserVCard = "default";
	private String  sParserVCal  = "default";
	private String  sParserVMsg  = "default";	
	
	/**
	 * Java literal ";\\" holds two characters, a semicolon and one backslash; these defaults stay
	 * in place when no matching "esc" entry is found.
	 */
	private String sEscVCard = ";\\";
	private String sEscVCal = ";\\";
	private String sEscVMsg = ";\\";
	private int iEncodeEsc = 0;	
	/**
	 * Stays true unless a "singlefield" entry holds a number other than 1.
	 */
	private boolean bEscSingleField = true; 
	
	/**
	 * Public charset fields keep these values unless a matching "qpcharset" or "defcharset"
	 * element is found; an element with no child node also resets them to these same values.
	 */
	public String sQPCharsetVCard = "ISO-8859-1";
	public String sQPCharsetVCal = "ISO-8859-1";
	public String sDefCharsetVCard = "UTF-8";
	public String sDefCharsetVCal = "UTF-8";
	/**
	 * Set by ParseSpecVMsg only when the loaded kind is vMsg and the group holds the matching
	 * element; otherwise both stay true.
	 */
	public boolean bSmsHas_X_NOK_DT = true;
	public boolean bSmsDateIsUTC = true;
	/**
	 * Filled by ParseFieldID; each map is cleared at the start of every matching section, so if
	 * the XML repeats a section only the last one's entries survive.
	 */
	public HashMap<String, Integer> hmVCardTagToID;
	public HashMap<String, String> hmVCardTagToParam;
	public HashMap<String, Integer> hmVCalCategoryToID;
	public HashMap<String, Integer> hmVCalTagToID;
	public HashMap<String, Integer> hmVMsgTagToID;
	
	/**
	 * Values for the nXxxType argument; they are instance fields, so callers pass the plain
	 * numbers or read them from an instance.
	 */
	final public int VXXTYPE_VCARD = 0;
	final public int VXXTYPE_VCALENDAR = 1;
	final public int VXXTYPE_VMSG = 2;
	
	/**
	 * Same numeric values as the DOM standard's Node.ELEMENT_NODE and Node.ATTRIBUTE_NODE,
	 * compared against getNodeType().
	 */
	final public static short ELEMENT_NODE  = 1;
	final public static short ATTRIBUTE_NODE  = 2;
	
	public VxxConfig(){	
		hmVCardTagToParam = new HashMap<String, String>();
		hmVCardTagToParam.clear();
		hmVCardTagToID = new HashMap<String, Integer>();
		hmVCardTagToID.clear();
		hmVCalCategoryToID = new HashMap<String, Integer>();
		hmVCalCategoryToID.clear();
		hmVCalTagToID = new HashMap<String, Integer>();
		hmVCalTagToID.clear();	
		hmVMsgTagToID = new HashMap<String, Integer>();
		hmVMsgTagToID.clear();		
	}
	
	/**
	 * Returns true even when the asset cannot be opened or parsed, because the three caught
	 * exception types are only logged; a NumberFormatException or ArrayIndexOutOfBoundsException
	 * from malformed values inside the XML is not caught here and reaches the caller. Calling it
	 * again on the same instance overwrites the fields and recreates the maps' contents for the
	 * new kind.
	 */
	public boolean LoadConfig(Context theApp, int nXxxType, String strGroupID) {
		boolean bRet = true;
		
		try {
			Resources theRes = theApp.getResources();
			AssetManager am = theRes.getAssets();
			InputStream isxml = am.open("VxxConfig.xml");
			
			Document doc;
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				// The stream is closed in finally so it is released whether or not parsing throws;
				// doc is used only after a successful parse.
				doc = docBuilder.parse(isxml);
			} finally {
				isxml.close();
			}

			Element root = doc.getDocumentElement();
			NodeList nlOfFDVxx = root.getChildNodes();
			
			for (int i = 0; i < nlOfFDVxx.getLength(); i++) {
				Node ndOfFDVxx = nlOfFDVxx.item(i);

				// Text, comment and whitespace nodes between elements are skipped; only element
				// children of the root are examined.
				if (ndOfFDVxx.getNodeType() == ELEMENT_NODE) {					
					if (ndOfFDVxx.getNodeName().compareToIgnoreCase("spec") == 0) {
						// Because "spec" and "fieldid" are handled in document order, any setting
						// that ParseFieldID reads must already be set when its element is reached.
						ParseSpec(ndOfFDVxx, nXxxType, strGroupID);
					} else if (ndOfFDVxx.getNodeName().compareToIgnoreCase("fieldid") == 0) {
						ParseFieldID(ndOfFDVxx, nXxxType);						
					}
				}
			}
			 
		} catch (ParserConfigurationException e) {
			// Logs the message with the cause as the throwable, under the tag "vxxconfig"; nothing
			// is rethrown and fields keep whatever was set before the failure.
			Log.d("vxxconfig", e.getMessage(), e.getCause());
		} catch (SAXException e) {
			Log.d("vxxconfig", e.getMessage(), e.getCause());
		} catch (IOException e) {			
			Log.d("vxxconfig", e.getMessage(), e.getCause());
		}
		
		return bRet;
	}

	/**
	 * Finds the first "group" child whose id equals sPolicyID and copies its "spec" text and its
	 * "parser" vcard/vcalendar/vmsg texts into sSpecName and the sParser* fields; an element with
	 * no child node yields "".
	 */
	private boolean ParsePolicy(Node ndPolicy) {
		boolean bRet = true;
		
		NodeList nlOfPolicy = ndPolicy.getChildNodes();		
		for (int i = 0; i < nlOfPolicy.getLength(); i++) {
			Node ndOfPolicy = nlOfPolicy.item(i);
			if ((ndOfPolicy.getNodeType() == ELEMENT_NODE)
				&& (ndOfPolicy.getNodeName().compareToIgnoreCase("group") == 0)
				&& (GetNodeAttribute(ndOfPolicy, "id").compareToIgnoreCase(sPolicyID) == 0)) {
				
				NodeList nlOfGroup = ndOfPolicy.getChildNodes();
				for (int j = 0; j < nlOfGroup.getLength(); j++) {
					Node ndOfGroup = nlOfGroup.item(j);
					if (ndOfGroup.getNodeType() == ELEMENT_NODE) {
						if (ndOfGroup.getNodeName().compareToIgnoreCase("spec") == 0) {
							sSpecName = ndOfGroup.getFirstChild() != null	? ndOfGroup.getFirstChild().getNodeValue() : "";
						} else if (ndOfGroup.getNodeName().compareToIgnoreCase("parser") == 0) {
							NodeList nlOfParser = ndOfGroup.getChildNodes();
							for (int k = 0; k < nlOfParser.getLength(); k++) {
								Node ndOfParser = nlOfParser.item(k);
								if (ndOfParser.getNodeType() == ELEMENT_NODE) {
									if (ndOfParser.getNodeName().compareToIgnoreCase("vcard") == 0) {
										sParserVCard = ndOfParser.getFirstChild() != null
															? ndOfParser.getFirstChild().getNodeValue() : "";
									} else if (ndOfParser.getNodeName().compareToIgnoreCase("vcalendar") == 0) {
										sParserVCal = ndOfParser.getFirstChild() != null
															? ndOfParser.getFirstChild().getNodeValue() : "";
									} else if (ndOfParser.getNodeName().compareToIgnoreCase("vmsg") == 0) {
										sParserVMsg = ndOfParser.getFirstChild() != null	? ndOfParser.getFirstChild().getNodeValue() : "";
									}
								}
							}
						}
					}
				}
							
				// Only the first matching policy group is read; later groups with the same id are
				// ignored.
				break;
			}
		}
		
		return bRet;
	}
		
	/**
	 * Returns false for an unknown type and otherwise whatever the chosen method returns, which in
	 * each case is false.
	 */
	private boolean ParseSpec(Node ndSpec, int nXxxType, String strGroupID) {
		boolean bRet = false;
		
		if (nXxxType == VXXTYPE_VCARD) {
			bRet = ParseSpecVCard(ndSpec, strGroupID);
		} else if (nXxxType == VXXTYPE_VCALENDAR) {
			bRet = ParseSpecVCalendar(ndSpec, strGroupID);
		} else if (nXxxType == VXXTYPE_VMSG) {
			bRet = ParseSpecVMsg(ndSpec, strGroupID);
		}
		
		return bRet;
	}
		
	/**
	 * Reads the first "module" with id "vcard", then the first "group" inside it whose id equals
	 * strGroupID ignoring case; "esc", "qpcharset" and "defcharset" children of that group set the
	 * fields. Returns false in every path.
	 */
	private boolean ParseSpecVCard(Node ndSpec, String strGroupID) {
		boolean bRet = false;
		
		NodeList childList = ndSpec.getChildNodes();
		for (int cl = 0; cl < childList.getLength(); cl++) {
			Node ndModule = childList.item(cl);
			// The element name "module" is compared case-sensitively here, unlike the other
			// element names.
			if ((ndModule.getNodeType() == ELEMENT_NODE)
				&& (ndModule.getNodeName().compareTo("module") == 0)
				&& (GetNodeAttribute(ndModule, "id").compareToIgnoreCase("vcard") == 0)) {
				
				NodeList nlOfModule = ndModule.getChildNodes();
				for (int nl = 0; nl < nlOfModule.getLength(); nl++) {
					Node ndGroup = nlOfModule.item(nl);
					if ((ndGroup.getNodeType() == ELEMENT_NODE)
						&& (ndGroup.getNodeName().compareToIgnoreCase("group") == 0)
						&& (GetNodeAttribute(ndGroup, "id").compareToIgnoreCase(strGroupID) == 0)) {
					
						NodeList nlOfGroup = ndGroup.getChildNodes();
						for (int ng = 0; ng < nlOfGroup.getLength(); ng++) {
							Node ndOfGroup = nlOfGroup.item(ng);
							if (ndOfGroup.getNodeType() == ELEMENT_NODE) {
								if (ndOfGroup.getNodeName().compareToIgnoreCase("esc") == 0) {
									NodeList escList = ndOfGroup.getChildNodes();
									for (int el = 0; el < escList.getLength(); el++) {
										Node ndOfEsc = escList.item(el);
										if (ndOfEsc.getNodeType() == ELEMENT_NODE) {
											String sNodeName = ndOfEsc.getNodeName();
											if (sNodeName.compareToIgnoreCase("vcard") == 0) {
												sEscVCard = ndOfEsc.getFirstChild() != null	? ndOfEsc.getFirstChild().getNodeValue() : "";
												// Writes a static field, so the escape set applies
												// to every VCardParser_V21 user, not just to this
												// configuration object.
												VCardParser_V21.msEscSet = sEscVCard;
											} else if(sNodeName.compareToIgnoreCase("encode") == 0) {
												// Integer.valueOf throws NumberFormatException for
												// non-numeric text; an element with no child gives
												// 0.
												iEncodeEsc = Integer.valueOf(ndOfEsc.getFirstChild() != null ? ndOfEsc.getFirstChild().getNodeValue() : "0");
											} else if(sNodeName.compareToIgnoreCase("singlefield") == 0) {
												// Only the value 1 turns this on: "1" or an empty
												// element gives true, "0" or "2" gives false.
												bEscSingleField = 1 == Integer.valueOf(ndOfEsc.getFirstChild() != null	? ndOfEsc.getFirstChild().getNodeValue() : "1");
												VCardParser_V21.mbEscSoloProperty = bEscSingleField;
											}
										}
									}
								} else if (ndOfGroup.getNodeName().compareToIgnoreCase("qpcharset") == 0) {
									// An element with no child node resets the charset to the
									// default rather than leaving the earlier value.
									sQPCharsetVCard = ndOfGroup.getFirstChild() != null	? ndOfGroup.getFirstChild().getNodeValue() : "ISO-8859-1";
								} else if (ndOfGroup.getNodeName().compareToIgnoreCase("defcharset") == 0) {
									sDefCharsetVCard = ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue() : "UTF-8";
								}
							}
						}
						
						// Stops after the first matching group so a later group with the same id
						// cannot override it.
						break;
						
					}
				}
				
				// Only the first "vcard" module is searched, even when it contains no matching
				// group.
				break;
			}
		}
		
		return bRet;
	}

	/**
	 * Same search as ParseSpecVCard but for module id "vcalendar"; inside "esc" only a "vcalendar"
	 * child is read, and it updates the static VCalParser_V10.msEscSet. Returns false in every
	 * path.
	 */
	private boolean ParseSpecVCalendar(Node ndSpec, String strGroupID) {
		boolean bRet = false;
		
		NodeList childList = ndSpec.getChildNodes();
		for (int cl = 0; cl < childList.getLength(); cl++) {
			Node ndModule = childList.item(cl);
			if ((ndModule.getNodeType() == ELEMENT_NODE)
				&& (ndModule.getNodeName().compareTo("module") == 0)
				&& (GetNodeAttribute(ndModule, "id").compareToIgnoreCase("vcalendar") == 0)) {
				
				NodeList nlOfModule = ndModule.getChildNodes();
				for (int nl = 0; nl < nlOfModule.getLength(); nl++) {
					Node ndGroup = nlOfModule.item(nl);
					if ((ndGroup.getNodeType() == ELEMENT_NODE)
						&& (ndGroup.getNodeName().compareToIgnoreCase("group") == 0)
						&& (GetNodeAttribute(ndGroup, "id").compareToIgnoreCase(strGroupID) == 0)) {
					
						NodeList nlOfGroup = ndGroup.getChildNodes();
						for (int ng = 0; ng < nlOfGroup.getLength(); ng++) {							
							Node ndOfGroup = nlOfGroup.item(ng);
							if (ndOfGroup.getNodeType() == ELEMENT_NODE) {
								if (ndOfGroup.getNodeName().compareToIgnoreCase("esc") == 0) {
									NodeList escList = ndOfGroup.getChildNodes();
									for (int el = 0; el < escList.getLength(); el++) {
										Node ndOfEsc = escList.item(el);
										if ((ndOfEsc.getNodeType() == ELEMENT_NODE)
											&& (ndOfEsc.getNodeName().compareToIgnoreCase("vcalendar") == 0)) {
											sEscVCal = ndOfEsc.getFirstChild() != null	? ndOfEsc.getFirstChild().getNodeValue() : "";
											VCalParser_V10.msEscSet = sEscVCal;
										}
									}
								} else if (ndOfGroup.getNodeName().compareToIgnoreCase("qpcharset") == 0) {
									sQPCharsetVCal = ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue() : "ISO-8859-1";
								} else if (ndOfGroup.getNodeName().compareToIgnoreCase("defcharset") == 0) {
									sDefCharsetVCal = ndOfGroup.getFirstChild() != null	? ndOfGroup.getFirstChild().getNodeValue() : "UTF-8";
								}								
							}
						}					
					
						break;						
					}
				}
				
				break;
			}
		}
		
		return bRet;
	}

		
	/**
	 * Reads the first "module" with id "vmsg" and its first group matching strGroupID, setting the
	 * two SMS flags. Returns false in every path.
	 */
	private boolean ParseSpecVMsg(Node ndSpec, String strGroupID) {
		boolean bRet = false;
		
		NodeList childList = ndSpec.getChildNodes();
		for (int cl = 0; cl < childList.getLength(); cl++) {
			Node ndVMsg = childList.item(cl);
			if ((ndVMsg.getNodeType() == ELEMENT_NODE)
				&& (ndVMsg.getNodeName().compareTo("module") == 0)
				&& (GetNodeAttribute(ndVMsg, "id").compareToIgnoreCase("vmsg") == 0)) {
				
				NodeList nlOfVMsg = ndVMsg.getChildNodes();
				for (int nl = 0; nl < nlOfVMsg.getLength(); nl++) {
					Node ndOfVMsg = nlOfVMsg.item(nl);
					if ((ndOfVMsg.getNodeType() == ELEMENT_NODE)
						&& (ndOfVMsg.getNodeName().compareToIgnoreCase("group") == 0)
						&& (GetNodeAttribute(ndOfVMsg, "id").compareToIgnoreCase(strGroupID) == 0)) {
					
						NodeList nlOfGroup = ndOfVMsg.getChildNodes();
						for (int ng = 0; ng < nlOfGroup.getLength(); ng++) {														
							Node ndOfGroup = nlOfGroup.item(ng);
							if (ndOfGroup.getNodeType() == ELEMENT_NODE) {
								String sNodeName = ndOfGroup.getNodeName();
								if (sNodeName.compareToIgnoreCase("x-nok-dt") == 0)	{
									// An element with no child gives Integer.parseInt(""), which
									// throws NumberFormatException; text "1" gives true, any other
									// integer false.
									bSmsHas_X_NOK_DT = Integer.parseInt(ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue() : "") == 1;
								} else if (sNodeName.compareToIgnoreCase("dateisutc") == 0) {
									bSmsDateIsUTC = Integer.parseInt(ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue() : "") == 1;
								}
							}
						}					
					
						break;
					}
				}
				
				break;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Fills the tag maps for the requested kind; vCard tables are also loaded for vMsg, since a
	 * vMsg body can need the vCard mapping. Entries are "key:value" text, split on the colon, for
	 * example "ABC:12" stores key "ABC" with value 12.
	 */
	private boolean ParseFieldID(Node ndFieldID, int nXxxType) {
		boolean bRet = true;
		
		NodeList nlOfFieldID = ndFieldID.getChildNodes();
		for (int i = 0; i < nlOfFieldID.getLength(); i++) {
			Node ndOfFieldID = nlOfFieldID.item(i);
			if (ndOfFieldID.getNodeType() == ELEMENT_NODE) {
				if ((ndOfFieldID.getNodeName().compareToIgnoreCase("vcard") == 0)
					 && (nXxxType == VXXTYPE_VCARD || VXXTYPE_VMSG == nXxxType)) {
					NodeList nlOfVCard = ndOfFieldID.getChildNodes();
					for (int j = 0; j < nlOfVCard.getLength(); j++) {
						Node ndOfVCard = nlOfVCard.item(j);
						if (ndOfVCard.getNodeType() == ELEMENT_NODE) {
							if (ndOfVCard.getNodeName().compareToIgnoreCase("property") == 0) {
								// Each "property" element clears the parameter map first, so only
								// the last such element's entries remain.
								hmVCardTagToParam.clear();
							    NodeList  nlOfProperty = ndOfVCard.getChildNodes();
								for (int k = 0; k < nlOfProperty.getLength(); k++) {
									Node ndOfProperty = nlOfProperty.item(k);
									if ((ndOfProperty.getNodeType() == ELEMENT_NODE)
										&& (ndOfProperty.getNodeName().compareToIgnoreCase("para") == 0)) {
										String parameter = (ndOfProperty.getFirstChild() != null ? ndOfProperty.getFirstChild().getNodeValue(): "");
										if (parameter.length() > 0) {
											String[] paraarray = parameter.split(":");
											// Text without a colon, or ending in a colon such as
											// "ABC:", yields a one-element array and paraarray[1]
											// throws ArrayIndexOutOfBoundsException; text with
											// extra colons keeps only the first two pieces.
											hmVCardTagToParam.put(paraarray[0],paraarray[1]);
										}
									}
								}
							} else if ((ndOfVCard.getNodeName().compareToIgnoreCase("group") == 0)
									   && (GetNodeAttribute(ndOfVCard, "id").compareToIgnoreCase(2 == nXxxType ? "default" : sParserVCard) == 0)) {
								hmVCardTagToID.clear();
								NodeList nlOfGroup = ndOfVCard.getChildNodes();
								for (int m = 0; m < nlOfGroup.getLength(); m++) {
									Node ndOfGroup = nlOfGroup.item(m);
									if ((ndOfGroup.getNodeType() == ELEMENT_NODE)
										&& (ndOfGroup.getNodeName().compareToIgnoreCase("item") == 0)) {
										String item = (ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue(): "");
										if (item.length() > 0) {
											String[] tagid = item.split(":");
											// Integer.parseInt throws NumberFormatException when
											// the part after the colon is not a number; a repeated
											// key keeps the last value.
											hmVCardTagToID.put(tagid[0], Integer.parseInt(tagid[1]));
										}
									}									
								}
							}
						}
					}
				} else if ((ndOfFieldID.getNodeName().compareToIgnoreCase("vcalendar") == 0)
							  && (nXxxType == VXXTYPE_VCALENDAR)) {
					NodeList nlOfVCal = ndOfFieldID.getChildNodes();
					for (int j = 0; j < nlOfVCal.getLength(); j++) {
						Node ndOfVCal = nlOfVCal.item(j);
						if (ndOfVCal.getNodeType() == ELEMENT_NODE) {
							if (ndOfVCal.getNodeName().compareToIgnoreCase("category") == 0) {
								// Category numbers are read for vCalendar only and replace any
								// earlier contents of the map.
								hmVCalCategoryToID.clear();
								NodeList nlOfCategory = ndOfVCal.getChildNodes();
								for(int k = 0; k < nlOfCategory.getLength(); k++){
									Node ndOfCategory = nlOfCategory.item(k);
									if((ndOfCategory.getNodeType() == ELEMENT_NODE)
										&& (ndOfCategory.getNodeName().compareToIgnoreCase("item") == 0)){
										String nodeValue = (ndOfCategory.getFirstChild() != null ? ndOfCategory.getFirstChild().getNodeValue(): "");
										if (nodeValue.length() > 0) {
											String[] categoryarray = nodeValue.split(":");
											hmVCalCategoryToID.put(categoryarray[0], Integer.parseInt(categoryarray[1]));
										}
									}
								}
							} else if ((ndOfVCal.getNodeName().compareToIgnoreCase("group") == 0)
									  && (GetNodeAttribute(ndOfVCal, "id").compareToIgnoreCase(sParserVCal) == 0)) {
								hmVCalTagToID.clear();
								NodeList nlOfGroup = ndOfVCal.getChildNodes();
								for (int m = 0; m < nlOfGroup.getLength(); m++) {
									Node ndOfGroup = nlOfGroup.item(m);
									if ((ndOfGroup.getNodeType() == ELEMENT_NODE)
										&& (ndOfGroup.getNodeName().compareToIgnoreCase("item") == 0)) {
										String item = (ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue(): "");
										if (item.length() > 0) {
											String[] tagid = item.split(":");
											hmVCalTagToID.put(tagid[0], Integer.parseInt(tagid[1]));
										}
									}									
								}
							}
						}
					}
				} else if ((ndOfFieldID.getNodeName().compareToIgnoreCase("vmsg") == 0)
					    && (nXxxType == VXXTYPE_VMSG)) {
					NodeList nlOfVMessage = ndOfFieldID.getChildNodes();
					for (int j = 0; j < nlOfVMessage.getLength(); j++) {
						Node ndOfVMessage = nlOfVMessage.item(j);
						// Unlike the vCard branch, the vMsg group is chosen by sParserVMsg.
						if ((ndOfVMessage.getNodeType() == ELEMENT_NODE)
							&& (ndOfVMessage.getNodeName().compareToIgnoreCase("group") == 0)
							&& (GetNodeAttribute(ndOfVMessage, "id").compareToIgnoreCase(sParserVMsg) == 0)){
							// Cleared per matching group, so with several groups of the same id
							// only the last one's items remain.
							hmVMsgTagToID.clear();
							NodeList nlOfGroup = ndOfVMessage.getChildNodes();
							for (int m = 0; m < nlOfGroup.getLength(); m++) {
								Node ndOfGroup = nlOfGroup.item(m);
								if ((ndOfGroup.getNodeType() == ELEMENT_NODE)
									&& (ndOfGroup.getNodeName().compareToIgnoreCase("item") == 0)) {
									String nodeValue = (ndOfGroup.getFirstChild() != null ? ndOfGroup.getFirstChild().getNodeValue() : "");
									if (nodeValue.length() > 0) {
										String[] tagid = nodeValue.split(":");
										hmVMsgTagToID.put(tagid[0], Integer.parseInt(tagid[1]));
									}
								}
							}
						}
					}					
				}
								
			}
		}
		
		return bRet;
	}
	
	/**
	 * Returns the value of the first attribute whose name matches ignoring case, or "" when the
	 * node has no such attribute or no attribute map, so callers can compare the result without a
	 * null check.
	 */
	private String GetNodeAttribute(Node node, String attributeName) {
		String sAttribute = "";
		
		NamedNodeMap nnmAttributes = node.getAttributes();
		// getAttributes() is null for nodes that are not elements, such as text nodes.
		if (nnmAttributes != null) {
			for (int at = 0; at < nnmAttributes.getLength(); at++) {
				Node ndAttribute = nnmAttributes.item(at);
				if ((ndAttribute.getNodeType() == ATTRIBUTE_NODE)
					&& (ndAttribute.getNodeName().compareToIgnoreCase(attributeName) == 0)) {
					sAttribute = ndAttribute.getNodeValue();
					break;
				}
			}
		}
		
		return sAttribute;
	}

}
