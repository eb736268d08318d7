package com.lanmetro.common.library.parser;

/**
 * Receives the elements of an XML document read with SAX: each element's start, and its end with
 * the text it held.
 */
public interface QCL_BaseSaxXMLParser {
    void parserStartElement(String uri, String localName, String qName, String value);

    void parserEndElement(String uri, String localName, String qName, String value);
}
