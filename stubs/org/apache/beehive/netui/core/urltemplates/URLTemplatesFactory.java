/*
 * Stand-in for the URL templates registry of a web framework's URL template support: named URL
 * templates and groups of template references, read from a web app's URL template file.
 */
package org.apache.beehive.netui.core.urltemplates;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The URL templates of one web app, read by {@link #load} from {@value #CONFIG_FILE_PATH}:
 * <pre>
 * &lt;url-template-config&gt;
 *   &lt;url-template&gt;
 *     &lt;name&gt;default&lt;/name&gt;
 *     &lt;value&gt;{url:scheme}://{url:domain}:{url:port}{url:path}?{url:queryString}&lt;/value&gt;
 *   &lt;/url-template&gt;
 *   &lt;url-template-ref-group&gt;
 *     &lt;name&gt;default-url-templates&lt;/name&gt;
 *     &lt;url-template-ref&gt;
 *       &lt;key&gt;action&lt;/key&gt;
 *       &lt;template-name&gt;default&lt;/template-name&gt;
 *     &lt;/url-template-ref&gt;
 *   &lt;/url-template-ref-group&gt;
 * &lt;/url-template-config&gt;
 * </pre>
 * Elements are matched by local name, in any namespace. A missing file means no templates; a
 * file that cannot be read is reported to the servlet context log and also gives no templates.
 */
public class URLTemplatesFactory {
    public static final String CONFIG_FILE_PATH = "/WEB-INF/beehive-url-template-config.xml";

    /** Servlet context attribute that holds the web app's factory. */
    public static final String CONTEXT_ATTRIBUTE = URLTemplatesFactory.class.getName();

    /** Template name to template text. */
    private Map<String, String> templates = new HashMap<String, String>();

    /** Group name to (key to template name). */
    private Map<String, Map<String, String>> refGroups = new HashMap<String, Map<String, String>>();

    /**
     * The factory stored in the servlet context, or null when none was stored yet.
     */
    public static URLTemplatesFactory getURLTemplatesFactory(ServletContext servletContext) {
        Object factory = servletContext.getAttribute(CONTEXT_ATTRIBUTE);
        return factory instanceof URLTemplatesFactory ? (URLTemplatesFactory) factory : null;
    }

    /**
     * Stores the factory in the servlet context for later look-ups.
     */
    public static void initServletContext(ServletContext servletContext,
            URLTemplatesFactory factory) {
        servletContext.setAttribute(CONTEXT_ATTRIBUTE, factory);
    }

    /**
     * Reads the web app's URL template file, replacing what was loaded before.
     */
    public void load(ServletContext servletContext) {
        Map<String, String> newTemplates = new HashMap<String, String>();
        Map<String, Map<String, String>> newGroups = new HashMap<String, Map<String, String>>();
        try (InputStream in = servletContext.getResourceAsStream(CONFIG_FILE_PATH)) {
            if (in != null) {
                parse(in, newTemplates, newGroups);
            }
        } catch (Exception e) {
            servletContext.log("Could not read the URL templates in " + CONFIG_FILE_PATH, e);
            newTemplates.clear();
            newGroups.clear();
        }
        synchronized (this) {
            templates = newTemplates;
            refGroups = newGroups;
        }
    }

    /**
     * A new template holding the text registered under the name, or null when there is none.
     */
    public synchronized URLTemplate getURLTemplate(String name) {
        String text = templates.get(name);
        return text == null ? null : new URLTemplate(text);
    }

    /**
     * The template name that the group maps the key to, or null when the group or key is not
     * there.
     */
    public synchronized String getTemplateNameByRef(String refGroupName, String key) {
        Map<String, String> group = refGroups.get(refGroupName);
        return group == null ? null : group.get(key);
    }

    private static void parse(InputStream in, Map<String, String> templates,
            Map<String, Map<String, String>> groups) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        // report faults only through the exception
        builder.setErrorHandler(new DefaultHandler());
        Document doc = builder.parse(in);
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if ("url-template".equals(e.getLocalName())) {
                String name = childText(e, "name");
                String value = childText(e, "value");
                if (name != null && value != null) {
                    templates.put(name, value);
                }
            } else if ("url-template-ref-group".equals(e.getLocalName())) {
                String groupName = childText(e, "name");
                if (groupName == null) {
                    continue;
                }
                Map<String, String> group = groups.get(groupName);
                if (group == null) {
                    group = new HashMap<String, String>();
                    groups.put(groupName, group);
                }
                for (Node r = e.getFirstChild(); r != null; r = r.getNextSibling()) {
                    if (r instanceof Element && "url-template-ref".equals(r.getLocalName())) {
                        String key = childText((Element) r, "key");
                        String templateName = childText((Element) r, "template-name");
                        if (key != null && templateName != null) {
                            group.put(key, templateName);
                        }
                    }
                }
            }
        }
    }

    /** The trimmed text of the first child element with the local name, or null. */
    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
