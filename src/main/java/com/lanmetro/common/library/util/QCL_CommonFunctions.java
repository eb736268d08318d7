package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An XML answer of the server, parsed once: the DOM document and the text of its elements.
 */
public class QCL_CommonFunctions {
    private Document mDoc = null;

    public QCL_CommonFunctions(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            mDoc = builder.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8")));
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /** The parsed document, or null when the text was not XML. */
    public Document getDoc() {
        return mDoc;
    }

    /** The trimmed text of the first element with this name, or "" when there is none. */
    public String getTagValue(String tag) {
        if (mDoc == null || tag == null) {
            return "";
        }
        NodeList list = mDoc.getElementsByTagName(tag);
        if (list == null || list.getLength() == 0) {
            return "";
        }
        Node node = list.item(0);
        String text = node.getTextContent();
        return text == null ? "" : text.trim();
    }
}
