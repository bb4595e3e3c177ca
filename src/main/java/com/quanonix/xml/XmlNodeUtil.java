package com.quanonix.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers: direct children of a type, a child by name, an element's text. */
public class XmlNodeUtil {
	public static ArrayList getChildNodesOfType(Element element, short type) {
		ArrayList nodes = new ArrayList();
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == type) {
				nodes.add(list.item(i));
			}
		}
		return nodes;
	}

	/** The first child element whose name matches, ignoring case, or null. */
	public static Node findChild(Node node, String name) {
		for (Object child : getChildNodesOfType((Element) node, Node.ELEMENT_NODE)) {
			if (name.compareToIgnoreCase(((Node) child).getNodeName()) == 0) {
				return (Node) child;
			}
		}
		return null;
	}

	/** The element's text nodes, trimmed and joined. */
	public static String getText(Element element) {
		StringBuilder text = new StringBuilder();
		for (Object child : getChildNodesOfType(element, Node.TEXT_NODE)) {
			text.append(((Node) child).getNodeValue().trim());
		}
		return text.toString();
	}
}
