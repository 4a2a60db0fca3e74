/*
 * Provides JAXP parsing on WebLogic, building a new SAXParserFactory on each call. Validation,
 * namespace awareness and the Apache schema and load-external-DTD features are set on the factory,
 * not on the reader. createSAXParser lets configuration failures reach the caller. doSaxParse logs
 * a ParserConfigurationException and returns without parsing, so the handler then gets no events.
 * init and reset do nothing, because the class keeps no state apart from its debug logger.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;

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
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML services used when running on WebLogic.
 *
 */
public class WeblogicXmlServices
    implements IXmlServices {

  private static final Debug debug = Debug.getInstance(WeblogicXmlServices.class);

  @Override
  public synchronized void init(ServletContext _servletContext) {
  }

  /**
   * Returns a new DocumentBuilderFactory from the JAXP lookup.
   */
  @Override
  public DocumentBuilderFactory getDocumentBuilderFactory() {
    // A new factory on every call; callers apply their own configuration.
    return DocumentBuilderFactory.newInstance();
  }

  /**
   * Sets the requested parser factory features and creates a new SAXParser.
   */
  @Override
  public SAXParser createSAXParser(boolean validation, boolean namespaces, boolean schema, boolean loadExternalDtd)
      throws ParserConfigurationException, IOException, SAXException {
    debug.out("Creating SAXParser");
    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    saxParserFactory.setValidating(validation);
    saxParserFactory.setNamespaceAware(namespaces);
    // Setting the features on the factory means an unsupported one fails before any parser exists,
    // as a ParserConfigurationException or a SAX feature exception.
    saxParserFactory.setFeature("http://apache.org/xml/features/validation/schema", schema);
    saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
        loadExternalDtd);
    return saxParserFactory.newSAXParser();
  }

  /**
   * Set any needed parse factory features, and then parse the given input,
   * when this method is invoked.
   */
  @Override
  public void doSaxParse(InputSource is, DefaultHandler defaultHandler,
      boolean validation, boolean namespaces, boolean schema,
      boolean loadExternalDtd)
      throws SAXParseException, SAXNotRecognizedException,
      SAXNotSupportedException, IOException, SAXException {

    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    saxParserFactory.setValidating(validation);
    saxParserFactory.setNamespaceAware(namespaces);
    SAXParser saxParser;
    // Only ParserConfigurationException is caught here; SAXNotRecognizedException and
    // SAXNotSupportedException from the feature calls reach the caller.
    try {
      saxParserFactory.setFeature("http://apache.org/xml/features/validation/schema", schema);
      saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
          loadExternalDtd);
      debug.out("Creating SAXParser");
      saxParser = saxParserFactory.newSAXParser();
    } catch (ParserConfigurationException e) {
      NetUIxLoggerFactory.getLogger().scfb_unableToGetFactory(e);
      // The caller gets a normal return with nothing parsed; the skipped parse shows only in the
      // log.
      return;
    }
    // SAXParser.parse with a DefaultHandler registers it as the content, error, entity and DTD
    // handler before parsing.
    saxParser.parse(is, defaultHandler);
  }

  @Override
  public void reset() {
  }

}
