/*
 * Interface for container-specific XML parsing. It offers a DocumentBuilderFactory, a configured
 * SAXParser, or a one-call SAX parse that feeds a DefaultHandler, plus init and reset tied to the
 * servlet context.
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

public interface IXmlServices {
    //set up relevant servlet related information
    public void init(ServletContext servletContext);

    /**
     * DefaultXmlServices returns null here, so the result can be null when that implementation is
     * in use.
     */
    public DocumentBuilderFactory getDocumentBuilderFactory();

    /** Container-agnostic abstraction of XML SAX Parser. */
    public void doSaxParse(InputSource input, DefaultHandler handler, boolean validating, boolean namespaceAware, boolean useSchema, boolean loadExternalDTD) throws org.xml.sax.SAXParseException, org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException, IOException, org.xml.sax.SAXException;
    /**
     * The four flags are passed through unchanged by doSaxParse's signature as well;
     * DefaultXmlServices ignores them and returns null.
     */
    public javax.xml.parsers.SAXParser createSAXParser(boolean validating, boolean namespaceAware, boolean useSchema, boolean loadExternalDTD) throws ParserConfigurationException, IOException, SAXException;

    //free up all opened servlet context related stuff
    public void reset();
}
