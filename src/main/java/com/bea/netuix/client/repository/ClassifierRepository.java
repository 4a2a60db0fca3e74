package com.bea.netuix.client.repository;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Client classifications read from <code>/WEB-INF/client-classifications.xml</code>, matched
 * against the User-Agent header. The file lists classifications in order of precedence; each
 * holds one or more user-agent rules, and a classification applies when any of its rules does:
 * <pre>
 * &lt;client-classifications&gt;
 *     &lt;classification name="mobile"&gt;
 *         &lt;user-agent contains="iPhone"/&gt;
 *         &lt;user-agent pattern="Android [0-9]+"/&gt;
 *     &lt;/classification&gt;
 * &lt;/client-classifications&gt;
 * </pre>
 * <code>contains</code> is a substring test that ignores case; <code>pattern</code> is a Java
 * regular expression found anywhere in the User-Agent. The first classification that applies
 * is the client's classification.
 */
public class ClassifierRepository {

    private static final Logger LOG = Logger.getLogger("com.bea.netuix");

    private static final String ROOT = "client-classifications";
    private static final String CLASSIFICATION = "classification";
    private static final String USER_AGENT = "user-agent";

    /** Classifications in file order. */
    private final List<Classification> classifications = new ArrayList<Classification>();

    /**
     * Creates a repository without classifications: no client is recognized.
     */
    public ClassifierRepository() {
    }

    /**
     * Reads a repository from the stream, which is closed afterwards. A file that cannot be read
     * is logged and gives a repository without classifications.
     *
     * @param in the classifications file
     * @param path the file's name, for messages
     */
    public static ClassifierRepository createRepositoryFromInputStream(InputStream in,
                                                                       String path) {
        ClassifierRepository repository = new ClassifierRepository();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Secure processing makes the parser apply the JAXP processing limits while reading
            // the file.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the default handler reports errors by throwing, without printing them
            builder.setErrorHandler(new DefaultHandler());
            Document doc = builder.parse(in);
            // read throws IllegalArgumentException for a wrong root, a nameless classification or
            // a bad pattern; the catch below handles that like a parse error.
            repository.read(doc.getDocumentElement(), path);
        } catch (Exception e) {
            // read may already have added earlier classifications when it fails; clearing them
            // makes any error give an empty repository, never a partial one.
            repository.classifications.clear();
            LOG.log(Level.WARNING, "Client classifications not loaded from " + path, e);
        } finally {
            // The stream is closed on success and on failure; a failing close is ignored so it
            // cannot replace the result.
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
        return repository;
    }

    private void read(Element root, String path) {
        // Compared by node name, so a root with a namespace prefix is rejected.
        if (!ROOT.equals(root.getNodeName())) {
            throw new IllegalArgumentException(path + ": root element must be <" + ROOT + ">, not <"
                    + root.getNodeName() + ">");
        }
        for (Element el : childElements(root, CLASSIFICATION)) {
            // Trimmed, so a name made only of spaces counts as missing.
            String name = el.getAttribute("name").trim();
            if (name.length() == 0) {
                throw new IllegalArgumentException(path + ": a <" + CLASSIFICATION
                        + "> has no name");
            }
            Classification classification = new Classification(name);
            for (Element rule : childElements(el, USER_AGENT)) {
                // A rule may carry both contains and pattern, and each adds a test; a rule with
                // neither adds nothing and is not reported.
                if (rule.hasAttribute("contains")) {
                    String contains = rule.getAttribute("contains");
                    // Kept lower-cased to compare with the lower-cased user agent; an empty
                    // contains matches every user agent.
                    classification.substrings.add(contains.toLowerCase(Locale.ROOT));
                }
                if (rule.hasAttribute("pattern")) {
                    try {
                        // Compiled once here without flags, so patterns are case-sensitive, unlike
                        // contains.
                        classification.patterns.add(Pattern.compile(rule.getAttribute("pattern")));
                    } catch (PatternSyntaxException e) {
                        throw new IllegalArgumentException(path + ": classification " + name
                                + " has a bad pattern: " + e.getMessage(), e);
                    }
                }
            }
            // File order is kept because getClientClassification takes the first match; duplicate
            // names are all kept.
            classifications.add(classification);
        }
    }

    /**
     * Only direct children with that exact name are returned; nested elements, text and other
     * elements are skipped.
     */
    private static List<Element> childElements(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * Returns the name of the first classification whose rules match the user agent, or null
     * when none does (or the user agent is null).
     */
    public String getClientClassification(String userAgent) {
        if (userAgent == null) {
            return null;
        }
        for (Classification classification : classifications) {
            if (classification.matches(userAgent)) {
                return classification.name;
            }
        }
        return null;
    }

    /**
     * Returns true when some classification matches the user agent.
     */
    public boolean isRecognized(String userAgent) {
        return getClientClassification(userAgent) != null;
    }

    /**
     * Returns true when the named classification exists and its rules match the user agent.
     */
    public boolean isClassificationMatched(String userAgent, String classificationName) {
        if (userAgent == null || classificationName == null) {
            return false;
        }
        // Every classification with the name is tried, so a later duplicate can match where an
        // earlier one does not.
        for (Classification classification : classifications) {
            if (classification.name.equals(classificationName)
                    && classification.matches(userAgent)) {
                return true;
            }
        }
        return false;
    }

    /** One named classification with its user-agent rules. */
    private static class Classification {
        final String name;
        final List<String> substrings = new ArrayList<String>();
        final List<Pattern> patterns = new ArrayList<Pattern>();

        Classification(String name) {
            this.name = name;
        }

        boolean matches(String userAgent) {
            // Locale.ROOT keeps the lower-casing independent of the server's default locale.
            String lower = userAgent.toLowerCase(Locale.ROOT);
            for (String s : substrings) {
                if (lower.contains(s)) {
                    return true;
                }
            }
            // Patterns run on the user agent as given, not the lower-cased copy, and find()
            // accepts a match anywhere in it.
            for (Pattern p : patterns) {
                if (p.matcher(userAgent).find()) {
                    return true;
                }
            }
            return false;
        }
    }
}
