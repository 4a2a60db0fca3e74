/*
 * Provides JAXP parsing on Tomcat, building a new factory and parser on each call, so no parser is
 * shared between calls. Validation and namespace awareness are set on the factory. The Apache
 * schema-validation and load-external-DTD features are set on the parser's XMLReader. doSaxParse
 * uses the caller's handler for errors, entity resolution and content, and rethrows factory
 * configuration failures as SAXException.
 */
package com.bea.netuix.servlets.services;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TomcatXmlServices
    implements IXmlServices {

  /**
   * No state to set up from the context.
   */
  @Override
  public void init(ServletContext servletContext) {
  }

  @Override
  public DocumentBuilderFactory getDocumentBuilderFactory() {
    // A new factory on every call; callers apply their own configuration.
    return DocumentBuilderFactory.newInstance();
  }

  @Override
  public SAXParser createSAXParser(boolean validation, boolean namespaces, boolean schema, boolean loadExternalDtd)
      throws ParserConfigurationException, IOException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(validation);
    factory.setNamespaceAware(namespaces);
    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    // The features are set after the parser is created. A reader that does not recognize one
    // throws SAXNotRecognizedException or SAXNotSupportedException, which reaches the caller.
    xmlReader.setFeature("http://apache.org/xml/features/validation/schema", schema);
    xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", loadExternalDtd);
    return saxParser;
  }

  @Override
  public void doSaxParse(InputSource inputSource, DefaultHandler defaultHandler,
      boolean validation, boolean namespaces, boolean schema,
      boolean loadExternalDtd)
      throws SAXParseException, SAXNotRecognizedException,
      SAXNotSupportedException, IOException, SAXException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setValidating(validation);
      factory.setNamespaceAware(namespaces);
      SAXParser saxParser = factory.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      xmlReader.setFeature("http://apache.org/xml/features/validation/schema", schema);
      xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
          loadExternalDtd);

      // Let the given handler receive errors, entity lookups and content
      xmlReader.setErrorHandler(defaultHandler);
      // The handler also resolves entities, so it decides how external DTDs and entities are
      // located when loading them is enabled.
      xmlReader.setEntityResolver(defaultHandler);
      xmlReader.setContentHandler(defaultHandler);

      // Parse the file
      xmlReader.parse(inputSource);
    } catch (ParserConfigurationException t) {
      // The trace goes to standard error, then the exception is wrapped so callers see only SAX
      // and I/O exception types.
      t.printStackTrace();
      throw new SAXException(t);
    }
  }

  /**
   * Nothing is cached, so there is nothing to reset.
   */
  @Override
  public void reset() {
  }
}
