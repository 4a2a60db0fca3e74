/*
 * Parses a portlet.xml into one PortletDescriptor per portlet entry, keyed by portlet name. read()
 * builds a namespace-aware DOM, and readPortlet() fills a descriptor from the direct children of
 * one entry. Lookups go through children(), which matches only direct child elements by local
 * name, and text(), which takes the first match. Missing optional elements leave fields null or
 * collections empty.
 */
package com.bea.portlet.container;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the &lt;portlet&gt; entries of a portlet.xml (version 1.0 or 2.0; elements are matched
 * by local name, so the namespace does not matter).
 */
class DeploymentDescriptorReader {

    /**
     * @return portlet name to its entry, in document order
     */
    Map<String, PortletDescriptor> read(InputStream in) throws IOException, SAXException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Secure processing and unexpanded entity references limit what the parser resolves
            // while reading the file.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The schema is not fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            doc = builder.parse(in);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        // A later entry with a name already seen replaces the earlier descriptor but keeps its
        // place in the order.
        Map<String, PortletDescriptor> result = new LinkedHashMap<String, PortletDescriptor>();
        for (Element portlet : children(doc.getDocumentElement(), "portlet")) {
            PortletDescriptor d = readPortlet(portlet);
            // Entries lacking a portlet-name or portlet-class are left out of the result.
            if (d.name != null && d.className != null) {
                result.put(d.name, d);
            }
        }
        return result;
    }

    private PortletDescriptor readPortlet(Element portlet) {
        PortletDescriptor d = new PortletDescriptor();
        d.name = text(portlet, "portlet-name");
        d.className = text(portlet, "portlet-class");
        for (Element param : children(portlet, "init-param")) {
            d.initParams.put(text(param, "name"), text(param, "value"));
        }
        String expiration = text(portlet, "expiration-cache");
        if (expiration != null) {
            try {
                // A value that is not an integer, such as "60s", becomes 0 instead of failing the
                // whole file.
                d.expirationCache = Integer.parseInt(expiration);
            } catch (NumberFormatException e) {
                d.expirationCache = 0;
            }
        }
        for (Element supports : children(portlet, "supports")) {
            String mimeType = text(supports, "mime-type");
            // A supports element without a mime-type adds no modes or states.
            if (mimeType == null) {
                continue;
            }
            // Lowercasing makes "Text/HTML" and "text/html" one key; a second supports block for
            // the same type replaces the first one's modes and states.
            mimeType = mimeType.toLowerCase(Locale.ENGLISH);
            List<PortletMode> modes = new ArrayList<PortletMode>();
            for (Element mode : children(supports, "portlet-mode")) {
                modes.add(new PortletMode(mode.getTextContent().trim()));
            }
            d.modes.put(mimeType, modes);
            List<WindowState> states = new ArrayList<WindowState>();
            for (Element state : children(supports, "window-state")) {
                states.add(new WindowState(state.getTextContent().trim()));
            }
            d.states.put(mimeType, states);
        }
        for (Element locale : children(portlet, "supported-locale")) {
            // Underscores are turned into hyphens so the tag form is accepted: "en_US" becomes
            // "en-US".
            d.supportedLocales.add(Locale.forLanguageTag(locale.getTextContent().trim().replace('_', '-')));
        }
        d.resourceBundle = text(portlet, "resource-bundle");
        // With several portlet-info elements the last one wins, and its missing title, short-title
        // or keywords set those fields to null.
        for (Element info : children(portlet, "portlet-info")) {
            d.title = text(info, "title");
            d.shortTitle = text(info, "short-title");
            d.keywords = text(info, "keywords");
        }
        for (Element prefs : children(portlet, "portlet-preferences")) {
            for (Element pref : children(prefs, "preference")) {
                List<String> values = new ArrayList<String>();
                for (Element value : children(pref, "value")) {
                    values.add(value.getTextContent().trim());
                }
                // Read-only only when the text is "true" in any case; a missing element gives a
                // modifiable preference.
                d.preferences.add(new PortletDescriptor.PreferenceDefault(text(pref, "name"), values,
                    "true".equalsIgnoreCase(text(pref, "read-only"))));
            }
        }
        return d;
    }

    /**
     * @return the trimmed text of the first child element with that local name, or null
     */
    private static String text(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Nodes built without namespace support have no local name, so their full node
                // name is compared instead.
                String name = (node.getLocalName() != null) ? node.getLocalName() : node.getNodeName();
                if (localName.equals(name)) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }
}
