/*
 * Stand-in for the configuration access of a web framework: reads its configuration file, or
 * gives the defaults when there is none.
 */
package org.apache.beehive.netui.util.config;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.beehive.netui.util.config.bean.NetUIConfig;
import org.apache.beehive.netui.util.config.bean.UrlConfig;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The framework configuration, read once from the class path resource {@value #CONFIG_RESOURCE}
 * (e.g. WEB-INF/classes/{@value #CONFIG_RESOURCE}) through the thread's context class loader:
 * <pre>
 * &lt;netui-config&gt;
 *   &lt;url-config&gt;&lt;html-amp-entity&gt;true&lt;/html-amp-entity&gt;&lt;/url-config&gt;
 * &lt;/netui-config&gt;
 * </pre>
 * Without that resource the defaults hold (html-amp-entity true).
 */
public class ConfigUtil {
    public static final String CONFIG_RESOURCE = "beehive-netui-config.xml";

    private static NetUIConfig config;

    private ConfigUtil() {
    }

    /**
     * The configuration.
     *
     * @throws IllegalStateException when the configuration resource exists but cannot be read
     */
    public static synchronized NetUIConfig getConfig() {
        if (config == null) {
            config = read();
        }
        return config;
    }

    private static NetUIConfig read() {
        boolean htmlAmpEntity = true;
        try {
            NodeList amp = readDocument().getElementsByTagNameNS("*", "html-amp-entity");
            if (amp.getLength() > 0) {
                htmlAmpEntity = Boolean.parseBoolean(amp.item(0).getTextContent().trim());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + CONFIG_RESOURCE, e);
        }
        return new NetUIConfig(new UrlConfig(htmlAmpEntity));
    }

    /**
     * The configuration file as a document, read anew on each call; an empty document when there
     * is none.
     */
    public static Document readDocument() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ConfigUtil.class.getClassLoader();
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        // report faults only through the exception
        builder.setErrorHandler(new DefaultHandler());
        try (InputStream in = loader.getResourceAsStream(CONFIG_RESOURCE)) {
            return in != null ? builder.parse(in) : builder.newDocument();
        }
    }
}
