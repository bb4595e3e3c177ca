/*
 * Reads one XML asset into a dom4j document when constructed, then answers lookups against it.
 * Return-string entries are matched on their value attribute through a bound XPath variable.
 * Settings lookups build a path from a type and a content type and read the communication class
 * name, the policy, the uuid list and the parser class name. If loading fails, doc stays null and
 * every lookup then throws NullPointerException.
 */
package com.quanonix.config;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

import com.quanonix.log.Logger;

public class XMLConfiguration {

    private Document doc = null;
    private String xml = null;
    private String TAG = "XMLConfiguration";
    /**
     * Loading happens here. The context is used only to reach the asset manager, so lookups can
     * run right after construction.
     */
    public XMLConfiguration(Context activity, String xml){
        this.xml = xml;
        setDocument(activity);
    }

    /**
     * The finally block closes the stream even when SAXReader fails to parse it. Any exception is
     * logged and swallowed, which leaves doc null.
     */
    private void setDocument(Context activity){
        Logger.d(TAG, "Enter method:setDocument()");
        try {
            Resources res = activity.getResources();
            InputStream ins = res.getAssets().open(xml);
            try {
                SAXReader xmlReader = new SAXReader();
                doc = xmlReader.read(ins);
            } finally {
                ins.close();
            }
        } catch (Exception e) {
            Logger.e(this.TAG,"ERROR. Cause:");
            e.printStackTrace();
            return;
        }
        Logger.d(TAG, "Enter method:setDocument()");
    }

    /**
     * Looks up the return string node whose value attribute equals the given text.
     * The text is bound as an XPath variable so that quotes in it cannot change the query.
     */
    private Node selectReturnString(String param){
        XPath xpath = doc.createXPath("//returnstrings/rs[@value=$value]");
        SimpleVariableContext variables = new SimpleVariableContext();
        // String.valueOf turns a null param into the four-letter text "null", so a null lookup
        // matches only an rs element whose value is literally "null".
        variables.setVariableValue("value", String.valueOf(param));
        xpath.setVariableContext(variables);
        // Returns the first matching rs element in document order, or null when none matches.
        return xpath.selectSingleNode(doc);
    }

    /**
     * attributeValue returns null when the matched rs element has no parsePolicy attribute. When
     * no element matches, the null node fails on the next call.
     */
    public String getParserPolicy(String param){
        Node node = selectReturnString(param);
        Element e = (Element) node;
        return e.attributeValue("parsePolicy");
    }

    /**
     * Returns the trimmed text of the matched rs element, so surrounding whitespace and line
     * breaks in the XML are dropped.
     */
    public String getType(String param){
        Node node = selectReturnString(param);
        Element e = (Element) node;
        return e.getTextTrim();
    }

    public String getCommClassName(String contentType, String type){
        // type and contentType become literal path steps, so each must be a valid element name.
        // For example, type "phone" and contentType "pb" give
        // //settings/phone/pb/communication/classname.
        Node node = doc.selectSingleNode("//settings/" + type + "/" + contentType + "/communication/classname");
        Element e = (Element) node;
        return e.getTextTrim();
    }

    public String getCommuPolicy(String contentType, String type){
        Node node = doc.selectSingleNode("//settings/" + type + "/" + contentType + "/communication/policy");
        Element e = (Element) node;
        return e.getTextTrim();
    }

    /**
     * Returns one trimmed string per uuid element, in document order. When no element matches, the
     * result is an empty array rather than null.
     */
    public String[] getUUID(String contentType, String type){
        String command = "//settings/" + type + "/" + contentType + "/communication/uuid";
        List<Node> nodes = doc.selectNodes(command);
        int size = nodes.size();
        String[] uuid = new String[size];
        for(int i=0; i<size; i++){
            Element element = (Element) nodes.get(i);
            uuid[i] = element.getTextTrim();
        }
        return uuid;
    }

    public String getParserClassName(String contentType, String type) {
        Node node = doc.selectSingleNode("//settings/" + type + "/" + contentType + "/parser/classname");
        Element e = (Element) node;
        return e.getTextTrim();
    }
}
