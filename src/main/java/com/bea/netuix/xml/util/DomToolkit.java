package com.bea.netuix.xml.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds DOM documents with the JDK's parser.
 */
public final class DomToolkit {

    /**
     * This is a JAXP property name, not a location that is fetched. It selects the schema language
     * used for validation.
     */
    private static final String SCHEMA_LANGUAGE =
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    private DomToolkit() {
    }

    /**
     * Parses the stream into a DOM document. Problems go to the error handler; a fatal error
     * still ends the parse with a SAXException. With validating and nsAware both on, the document
     * is validated against the XML schemas it names (found through the entity resolver); with
     * validating alone, against its DTD.
     *
     * @param in the document
     * @param errorHandler receives warnings and errors, may be null
     * @param entityResolver resolves DTDs and schemas, may be null
     * @param validating whether to validate
     * @param nsAware whether the parser is namespace aware
     */
    public static Document parse(InputStream in, ErrorHandler errorHandler,
                                 EntityResolver entityResolver, boolean validating,
                                 boolean nsAware)
        throws ParserConfigurationException, SAXException, IOException {
        // A new factory is built on each call, so settings never carry over between parses and no
        // factory is shared between threads.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(nsAware);
        factory.setValidating(validating);
        // Schema validation needs namespace awareness. Without it, validating falls back to the
        // DTD.
        if (validating && nsAware) {
            factory.setAttribute(SCHEMA_LANGUAGE, XMLConstants.W3C_XML_SCHEMA_NS_URI);
        }

        DocumentBuilder builder = factory.newDocumentBuilder();
        // Left unset when null, so the parser's own default error handling applies.
        if (errorHandler != null) {
            builder.setErrorHandler(errorHandler);
        }
        if (entityResolver != null) {
            builder.setEntityResolver(entityResolver);
        }
        // The InputSource has no system id, so relative DTD or schema references can be resolved
        // only through the entity resolver.
        return builder.parse(new InputSource(in));
    }
}
