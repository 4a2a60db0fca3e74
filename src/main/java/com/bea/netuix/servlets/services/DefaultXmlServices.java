/*
 * Implements IXmlServices without XML support: both factory methods return null and doSaxParse
 * returns without reading the input, so the handler receives no callbacks. init and reset do
 * nothing.
 */
package com.bea.netuix.servlets.services;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultXmlServices implements IXmlServices {

    public DefaultXmlServices() {
    }

    public void init(ServletContext servletContext) {
    }

    /**
     * Returns null, as createSAXParser does for every combination of flags, and throws nothing.
     */
    public DocumentBuilderFactory getDocumentBuilderFactory() {
        return null;
    }

    public SAXParser createSAXParser(boolean validating, boolean namespaceAware, boolean useSchema, boolean loadExternalDTD) throws javax.xml.parsers.ParserConfigurationException, IOException, org.xml.sax.SAXException {
        return null;
    }

    /**
     * None of the declared exceptions can occur, because the body is empty.
     */
    public void doSaxParse(InputSource input, DefaultHandler handler, boolean validating, boolean namespaceAware, boolean useSchema, boolean loadExternalDTD) throws org.xml.sax.SAXParseException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException, IOException, org.xml.sax.SAXException {
        // Do nothing
    }

    public void reset() {
    }
}
