/*
 * Loads one named policy from the syncml.config.xml asset and uses it to configure the SyncML
 * session inherited from SyncML_NOK. setPolicy parses the asset with DOM and finds the root child
 * named after the policy. It copies each recognised child element into inherited fields, then
 * pushes those values into syncmlParser's parameters and into the OBEX connect packet
 * m_ObexConPkg. setPolicy has to run before a session starts, because the parser and packet only
 * receive these values at its end.
 */
package com.quanonix.syncml;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.quanonix.wbxml.ConvertXML;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SyncML_SNE extends SyncML_NOK
{
	/**
	 * Text of the policy's IsSNE element, handed to the parser unchanged; it stays null when the
	 * policy has no such element.
	 */
	protected String			IsSNE = null;

	/**
	 * Returns the incoming item list kept in the parser's item storage.
	 */
	public ArrayList<Item> getSyncmlResult(){
		return syncmlParser.getItemStorage().getInItemArray();
	}
	
    /**
     * Returns true only when the policy exists, has element children and every step through the
     * parser setup finishes. Any exception, such as a missing asset or non-numeric size text, is
     * swallowed and gives false. Fields set before the failing element keep their new values,
     * while the parser is left without them.
     */
    public boolean setPolicy(String policy){
    	
    	this.policy = policy;
    	boolean retval = false;
    	InputStream is = null;
		try {
				Resources theRes = activity.getResources();
				AssetManager am = theRes.getAssets();
				is = am.open("syncml.config.xml");
				 
//			     这里定义的factory是个抽象类，实际上在解析原始xml字串时，它会新建一个默认实现了此抽象类的个类实例。
			     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
//			    同样都是抽象类，有了实现类的工厂实例，自然可以产生实现类的实例了。
			     DocumentBuilder builder = factory.newDocumentBuilder();
			     Document dom = builder.parse(is);
//			     将完成了解析的树状结构对象返回到自己的变量中去。
			     Element root = dom.getDocumentElement();
			     
			     Node nodePolicy = ConvertXML.getXMLChildNode(root, policy);
			     // A policy name with no matching child of the root ends the call here with false,
			     // before any field is touched.
			     if(nodePolicy == null){
			    	 retval = false;
			    	 return retval;
			     }
			     
			     nodePolicy = (Element)nodePolicy;
			     
			     ArrayList<Node> childList = ConvertXML.getXMLNode((Element)nodePolicy, Node.ELEMENT_NODE);
			     
			     if(childList == null){
			    	 retval = false;
			    	 return retval;
			     }
			     
			     int nCount = childList.size();
			     // Each child is matched case-insensitively against the known names, so a Version
			     // or version element both set version. Unknown names are skipped, and a repeated
			     // element overwrites the earlier value.
			     for(int i = 0; i < nCount; i++)
			     {
			    	 Node cn = childList.get(i);
			    	 if(cn == null)
			    		 continue;
			    	 
			    	 String strNodeName = cn.getNodeName();
			    	 if("category".compareToIgnoreCase(strNodeName) == 0){
			    		 category = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("version".compareToIgnoreCase(strNodeName) == 0){
			    		 version = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("not_support_more_data".compareToIgnoreCase(strNodeName) == 0){
			    		 // The not_support_* elements act by presence alone: their text is never
			    		 // read, and this method only clears these flags and never sets them back
			    		 // to true.
			    		 support_more_data = false;
			    	 }
			    	 else if("not_support_number_of_change".compareToIgnoreCase(strNodeName) == 0){
			    		 support_number_of_change = false;
			    	 }
			    	 else if("not_support_max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
			    		 support_max_pkg_size = false;
			    	 }
			    	 else if("not_support_max_obj_size".compareToIgnoreCase(strNodeName) == 0){
			    		 support_max_obj_size = false;
			    	 }
			    	 else if("max_pkg_size".compareToIgnoreCase(strNodeName) == 0){
			    			// Integer.parseInt throws on empty or non-numeric text such as "4k",
			    			// which jumps to the catch so the call returns false; "4096" sets
			    			// max_pkg_size to 4096.
			    			String object = ConvertXML.getXMLNodeValue((Element)cn);
							max_pkg_size = Integer.parseInt(object); 
			    	 }
			    	 else if("max_obj_size".compareToIgnoreCase(strNodeName) == 0){
			    			String object = ConvertXML.getXMLNodeValue((Element)cn);
							max_obj_size = Integer.parseInt(object); 
			    	 }
			    	 else if("content".compareToIgnoreCase(strNodeName) == 0){
			    		 content = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("syncml_server_object".compareToIgnoreCase(strNodeName) == 0){
			    		 String object = ConvertXML.getXMLNodeValue((Element)cn);
			    		 // The element text is turned into bytes by ConvertXML.binHex2byte rather
			    		 // than kept as a string; pcsuite_target is filled the same way.
			    		 syncml_server_object = ConvertXML.binHex2byte(object);
			    	 }
			    	 else if("sync_ml_guid".compareToIgnoreCase(strNodeName) == 0){
			    		 sync_ml_guid = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("sync_ml_channel".compareToIgnoreCase(strNodeName) == 0){
			    			String object = ConvertXML.getXMLNodeValue((Element)cn);
			    		 
			    			sync_ml_channel = Integer.parseInt(object);
			    	 }
			    	 else if("max_obex_pkg_size".compareToIgnoreCase(strNodeName) == 0){
				    		 String object = ConvertXML.getXMLNodeValue((Element)cn);
				    		 max_obex_pkg_size = Integer.parseInt(object);
			    	 }
			    	 else if("obex_connect_target".compareToIgnoreCase(strNodeName) == 0){
				    		 obex_connect_target = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("obex_select_service_type".compareToIgnoreCase(strNodeName) == 0){
				    		 obex_select_service_type = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("obex_content_type".compareToIgnoreCase(strNodeName) == 0){
				    		 obex_content_type = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("alert_status".compareToIgnoreCase(strNodeName) == 0){
				    		 alert_status = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("include_ctcap".compareToIgnoreCase(strNodeName) == 0){
			    			include_ctcap = true;
			    	 }
			    	 else if("pcsuite_who".compareToIgnoreCase(strNodeName) == 0){
			    		 pcsuite_who = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("pcsuite_target".compareToIgnoreCase(strNodeName) == 0){
			    		 String object = ConvertXML.getXMLNodeValue((Element)cn);
			    		 pcsuite_target = ConvertXML.binHex2byte(object);
			    	 }
			    	 else if("pcsuite_capability_type".compareToIgnoreCase(strNodeName) == 0){
			    		 pcsuite_capability_type = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 else if("syncml_format".compareToIgnoreCase(strNodeName) == 0){
			    		 syncml_format = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }else if("IsSNE".compareToIgnoreCase(strNodeName) == 0){
			    		 IsSNE = ConvertXML.getXMLNodeValue((Element)cn);
			    	 }
			    	 
			     }
			     
			     // These pushes run only after every child was read, so the parser gets the final
			     // values, including inherited defaults for settings the policy leaves out.
			     syncmlParser.setIncludeCTCap(this.include_ctcap);
			     syncmlParser.setAlertStatus(this.alert_status);
		
			     syncmlParser.getParameter().setSupportMoreData(support_more_data);
			     syncmlParser.getParameter().setSupportNumberOfChange(support_number_of_change);
			     syncmlParser.getParameter().setMaxMessageSize(max_pkg_size);
			     syncmlParser.getParameter().setMaxObjectSize(max_obj_size);
			     syncmlParser.getParameter().setContentType(this.content);
			     syncmlParser.getParameter().setSupportMaxMessageSize(support_max_pkg_size);
			     syncmlParser.getParameter().setSupportMaxObjectSize(support_max_obj_size);
			     
			     syncmlParser.getParameter().setIsSNE(IsSNE);
				 
			     m_ObexConPkg.setMaxPacketSize(max_obex_pkg_size);
			     m_ObexConPkg.setVersion((byte)16);
			     
			     retval = true;
		} catch (Exception e) {
		} finally {
			// The close runs on success, early return and exception alike; a failure while closing
			// is ignored and leaves the result unchanged.
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
        return retval;
    }
    
}
