package com.lanmetro.common.library.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading values out of DOM node lists.
 */
public class QCL_XMLParsingUtil {
    /** The trimmed text of the first element in the list with this name, or "" when there is none. */
    public static String getNodeValuebyName(NodeList nodeList, String name) {
        if (nodeList == null || name == null) {
            return "";
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                String text = node.getTextContent();
                return text == null ? "" : text.trim();
            }
        }
        return "";
    }
}
