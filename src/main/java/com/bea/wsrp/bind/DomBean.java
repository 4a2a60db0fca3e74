package com.bea.wsrp.bind;

import com.bea.netuix.events.internal.EventInternal;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.util.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A view over one element of a WSRP message. All state is in the DOM, so views can be created
 * freely and several views of one element see the same values.
 * <p>
 * A view is either bound to an element, or to the named child of a parent view; such a child is
 * looked up on each access, and created (in schema order) only when a value is written. Reading
 * an absent value gives null (or the default) and changes nothing.
 * <p>
 * Bodies built here are in the WSRP 2.0 namespace with the WSRP 2.0 element names. A body read
 * from a message is copied and converted to that form; a body written into a message takes the
 * namespace of the target element and, for WSRP 1.0, the WSRP 1.0 names (markupString,
 * navigationalState, ...). Data beyond WSRP (the look and feel, request verb, states) is kept in
 * the <code>extensions</code> child, in the {@link Constants#EXT_V1_TYPES} namespace; the content
 * of <code>extensions</code> and of an event's <code>object</code> is copied unchanged.
 */
public abstract class DomBean {
    /**
     * Namespace of the bodies built and read here.
     */
    protected static final String NAMESPACE = Constants.WSRP_V2_TYPES;

    private static final String EXTENSIONS = "extensions";

    private static final String OBJECT = "object";

    private static final String NAVIGATIONAL_CONTEXT = "navigationalContext";

    private static final String NAVIGATIONAL_STATE = "navigationalState";

    private static final String OPAQUE_VALUE = "opaqueValue";

    private static final Map<String, String> V2_TO_V1 = new HashMap<String, String>();

    private static final Map<String, String> V1_TO_V2 = new HashMap<String, String>();

    static {
        V2_TO_V1.put("itemString", "markupString");
        V2_TO_V1.put("itemBinary", "markupBinary");
        V2_TO_V1.put("useCachedItem", "useCachedMarkup");
        V2_TO_V1.put("requiresRewriting", "requiresUrlRewriting");
        for (Map.Entry<String, String> entry : V2_TO_V1.entrySet()) {
            V1_TO_V2.put(entry.getValue(), entry.getKey());
        }
    }

    private final Element element;

    private final DomBean parent;

    private final String name;

    private final List<String> childOrder;

    /**
     * A view bound to the element.
     *
     * @param childOrder the names of the children in schema order; children are inserted
     *                   accordingly
     */
    protected DomBean(Element element, String[] childOrder) {
        this.element = element;
        this.parent = null;
        this.name = element.getLocalName();
        this.childOrder = Arrays.asList(childOrder);
    }

    /**
     * A view of the named child of the parent view.
     */
    protected DomBean(DomBean parent, String name, String[] childOrder) {
        this.element = null;
        this.parent = parent;
        this.name = name;
        this.childOrder = Arrays.asList(childOrder);
    }

    /**
     * A new empty body element of the given name, in a document of its own.
     */
    protected static Element newBody(String localName) {
        Document document = DomUtils.newDocument();
        Element body = document.createElementNS(NAMESPACE, qualify(prefix(NAMESPACE), localName));
        document.appendChild(body);
        return body;
    }

    /**
     * A copy of a body element read from a message, in a document of its own, converted to the
     * namespace and names used here.
     */
    protected static Element importBody(Element body) {
        Document document = DomUtils.newDocument();
        Element copy = (Element) document.importNode(body, true);
        document.appendChild(copy);
        String source = body.getNamespaceURI();
        boolean v1 = DomUtils.isV1(source);
        Element renamed = rename(copy, source, NAMESPACE, prefix(NAMESPACE), v1 ? V1_TO_V2 : null);
        if (v1) {
            convertNavigationalState(renamed, NAMESPACE, true);
        }
        return renamed;
    }

    /**
     * The element of this view, or null when the child it stands for does not exist.
     */
    public Element getElement() {
        if (parent == null) {
            return element;
        }
        return parent.getChild(name);
    }

    /**
     * Writes the children of this view's element into the target (see the class comment).
     */
    public void writeTo(Element target) {
        Element source = getElement();
        if (source == null) {
            return;
        }
        String namespace = target.getNamespaceURI();
        boolean v1 = DomUtils.isV1(namespace);
        Document document = target.getOwnerDocument();
        for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling()) {
            Node copy = document.importNode(child, true);
            if (copy instanceof Element) {
                copy = rename((Element) copy, source.getNamespaceURI(), namespace,
                              target.getPrefix(), v1 ? V2_TO_V1 : null);
            }
            target.appendChild(copy);
            if (v1 && copy instanceof Element) {
                convertNavigationalState((Element) copy, namespace, false);
            }
        }
    }

    public String toString() {
        Element current = getElement();
        return current == null ? "<" + name + "/>" : DomUtils.toString(current);
    }

    /**
     * The element of this view, created in the parent when it does not exist yet.
     */
    protected Element ensureElement() {
        if (parent == null) {
            return element;
        }
        Element current = getElement();
        return current != null ? current : parent.addChild(name);
    }

    // ---- children in the namespace of this element

    protected Element getChild(String childName) {
        Element current = getElement();
        return current == null ? null
            : DomUtils.getChildElement(current, current.getNamespaceURI(), childName);
    }

    protected List<Element> getChildren(String childName) {
        Element current = getElement();
        return current == null ? new ArrayList<Element>(0)
            : DomUtils.getChildElements(current, current.getNamespaceURI(), childName);
    }

    /**
     * Adds a child after the existing children that come before it in schema order.
     */
    protected Element addChild(String childName) {
        Element current = ensureElement();
        Element child = current.getOwnerDocument().createElementNS(current.getNamespaceURI(),
            qualify(current.getPrefix(), childName));
        int rank = childOrder.indexOf(childName);
        Node before = null;
        if (rank != -1) {
            for (Node node = current.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && childOrder.indexOf(node.getLocalName()) > rank) {
                    before = node;
                    break;
                }
            }
        }
        current.insertBefore(child, before);
        return child;
    }

    protected void removeChildren(String childName) {
        for (Element child : getChildren(childName)) {
            child.getParentNode().removeChild(child);
        }
    }

    protected String getChildText(String childName) {
        Element child = getChild(childName);
        return child == null ? null : child.getTextContent();
    }

    /**
     * Sets the text of the child; null removes the child.
     */
    protected void setChildText(String childName, String value) {
        Element child = getChild(childName);
        if (value == null) {
            if (child != null) {
                child.getParentNode().removeChild(child);
            }
            return;
        }
        if (child == null) {
            child = addChild(childName);
        }
        child.setTextContent(value);
    }

    protected boolean getChildBoolean(String childName, boolean defaultValue) {
        return toBoolean(getChildText(childName), defaultValue);
    }

    protected void setChildBoolean(String childName, boolean value) {
        setChildText(childName, String.valueOf(value));
    }

    protected int getChildInt(String childName, int defaultValue) {
        return toInt(getChildText(childName), defaultValue);
    }

    protected void setChildInt(String childName, int value) {
        setChildText(childName, String.valueOf(value));
    }

    protected byte[] getChildBinary(String childName) {
        return decode(getChildText(childName));
    }

    protected void setChildBinary(String childName, byte[] value) {
        setChildText(childName, value == null ? null : Base64.getEncoder().encodeToString(value));
    }

    /**
     * The texts of all children of the name, e.g. the entries of a repeated string element.
     */
    protected List<String> getChildTexts(String childName) {
        List<String> texts = new ArrayList<String>();
        for (Element child : getChildren(childName)) {
            texts.add(child.getTextContent());
        }
        return texts;
    }

    protected void addChildText(String childName, String value) {
        addChild(childName).setTextContent(value);
    }

    // ---- named strings: <name name="n"><value>v</value></name>, one element per value

    /**
     * The named strings of the given child name, grouped by name in the order they appear.
     */
    protected Map<String, List<String>> getNamedStrings(String childName) {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        for (Element child : getChildren(childName)) {
            List<String> list = values.get(child.getAttribute("name"));
            if (list == null) {
                list = new ArrayList<String>();
                values.put(child.getAttribute("name"), list);
            }
            Element value = DomUtils.getChildElement(child, child.getNamespaceURI(), "value");
            list.add(value == null ? null : value.getTextContent());
        }
        return values;
    }

    /**
     * Adds one named string; a null value is written without a value element.
     */
    protected void addNamedString(String childName, String stringName, String value) {
        Element child = addChild(childName);
        child.setAttribute("name", stringName);
        if (value != null) {
            Element valueElement = child.getOwnerDocument().createElementNS(
                child.getNamespaceURI(), qualify(child.getPrefix(), "value"));
            valueElement.setTextContent(value);
            child.appendChild(valueElement);
        }
    }

    protected void removeNamedStrings(String childName, String stringName) {
        for (Element child : getChildren(childName)) {
            if (child.getAttribute("name").equals(stringName)) {
                child.getParentNode().removeChild(child);
            }
        }
    }

    // ---- extensions: elements in the extension namespace inside the extensions child

    protected List<Element> getExtensions(String extensionName) {
        Element extensions = getChild(EXTENSIONS);
        return extensions == null ? new ArrayList<Element>(0)
            : DomUtils.getChildElements(extensions, Constants.EXT_V1_TYPES, extensionName);
    }

    protected Element getExtension(String extensionName) {
        List<Element> extensions = getExtensions(extensionName);
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    /**
     * Appends an extension element, also when there are others of the name.
     */
    protected Element addExtension(String extensionName) {
        Element extensions = getChild(EXTENSIONS);
        if (extensions == null) {
            extensions = addChild(EXTENSIONS);
        }
        Element extension = extensions.getOwnerDocument().createElementNS(Constants.EXT_V1_TYPES,
            qualify(prefix(Constants.EXT_V1_TYPES), extensionName));
        extensions.appendChild(extension);
        return extension;
    }

    /**
     * Removes the extension elements of the name, and the extensions child when it is empty
     * then.
     */
    protected void removeExtension(String extensionName) {
        Element extensions = getChild(EXTENSIONS);
        if (extensions == null) {
            return;
        }
        for (Element extension : getExtensions(extensionName)) {
            extensions.removeChild(extension);
        }
        if (DomUtils.getFirstChildElement(extensions) == null) {
            extensions.getParentNode().removeChild(extensions);
        }
    }

    protected String getExtensionText(String extensionName) {
        Element extension = getExtension(extensionName);
        return extension == null ? null : extension.getTextContent();
    }

    /**
     * Sets the text of the extension; null removes it.
     */
    protected void setExtensionText(String extensionName, String value) {
        Element extension = getExtension(extensionName);
        if (value == null) {
            if (extension != null) {
                removeExtension(extensionName);
            }
            return;
        }
        if (extension == null) {
            extension = addExtension(extensionName);
        }
        extension.setTextContent(value);
    }

    /**
     * Reads a state written by {@link #setExtensionState}: an XmlPayload for XML, else the
     * deserialized object.
     *
     * @throws IllegalStateException when a Java state cannot be deserialized or holds a class that
     *         the payload filter refuses
     */
    protected Object getExtensionState(String extensionName) {
        Element extension = getExtension(extensionName);
        if (extension == null) {
            return null;
        }
        if ("xml".equals(extension.getAttribute("type"))) {
            Element payload = DomUtils.getFirstChildElement(extension);
            return payload == null ? null : new XmlPayload(payload);
        }
        byte[] bytes = decode(extension.getTextContent());
        try {
            ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(extensionName + ": " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(extensionName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes a state: an XmlPayload as its element (type="xml"), any other object as its Java
     * serialization in base64 (type="java"). Null removes the state.
     *
     * @throws IllegalArgumentException when the state is neither an XmlPayload nor serializable
     */
    protected void setExtensionState(String extensionName, Object state) {
        removeExtension(extensionName);
        if (state == null) {
            return;
        }
        if (state instanceof XmlPayload) {
            Element payload = ((XmlPayload) state).getPayload();
            Element extension = addExtension(extensionName);
            extension.setAttribute("type", "xml");
            if (payload != null) {
                extension.appendChild(extension.getOwnerDocument().importNode(payload, true));
            }
            return;
        }
        if (!(state instanceof Serializable)) {
            throw new IllegalArgumentException(extensionName + ": not serializable: "
                + state.getClass().getName());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(state);
            out.close();
        } catch (IOException e) {
            throw new IllegalArgumentException(extensionName + ": " + e.getMessage(), e);
        }
        Element extension = addExtension(extensionName);
        extension.setAttribute("type", "java");
        extension.setTextContent(Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    // ---- value conversions

    protected static boolean toBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String trimmed = text.trim();
        if ("true".equals(trimmed) || "1".equals(trimmed)) {
            return true;
        }
        if ("false".equals(trimmed) || "0".equals(trimmed)) {
            return false;
        }
        return defaultValue;
    }

    protected static int toInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Decodes base64 text, line breaks allowed; null gives null.
     */
    protected static byte[] decode(String text) {
        return text == null ? null : Base64.getMimeDecoder().decode(text);
    }

    // ---- namespace and version conversion

    private static String prefix(String namespace) {
        return DomUtils.getPrefixForNamespace(namespace);
    }

    private static String qualify(String prefix, String localName) {
        return prefix == null || prefix.length() == 0 ? localName : prefix + ':' + localName;
    }

    /**
     * Moves the element and its descendants from one namespace to the other, renaming them by the
     * map; descendants of extensions and object are left alone. Returns the renamed element.
     */
    private static Element rename(Element element, String from, String to, String prefix,
                                  Map<String, String> names) {
        Element current = element;
        boolean sameNamespace = from == null ? to == null : from.equals(to);
        if (sameNamespace && names == null) {
            return current;
        }
        String namespace = current.getNamespaceURI();
        if (from == null ? namespace == null : from.equals(namespace)) {
            String localName = current.getLocalName();
            if (names != null && names.containsKey(localName)) {
                localName = names.get(localName);
            }
            current = (Element) current.getOwnerDocument().renameNode(current, to,
                qualify(prefix, localName));
            if (EXTENSIONS.equals(localName) || OBJECT.equals(localName)) {
                return current;
            }
        }
        List<Element> children = new ArrayList<Element>();
        for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        for (Element child : children) {
            rename(child, from, to, prefix, names);
        }
        return current;
    }

    /**
     * Replaces WSRP 2.0 navigationalContext elements by WSRP 1.0 navigationalState elements (the
     * opaque value only), or the other way round.
     */
    private static void convertNavigationalState(Element root, String namespace, boolean toV2) {
        List<Element> found = new ArrayList<Element>();
        collect(root, namespace, toV2 ? NAVIGATIONAL_STATE : NAVIGATIONAL_CONTEXT, found);
        for (Element old : found) {
            Document document = old.getOwnerDocument();
            String prefix = old.getPrefix();
            Element replacement;
            if (toV2) {
                replacement = document.createElementNS(namespace,
                    qualify(prefix, NAVIGATIONAL_CONTEXT));
                Element opaque = document.createElementNS(namespace, qualify(prefix, OPAQUE_VALUE));
                opaque.setTextContent(old.getTextContent());
                replacement.appendChild(opaque);
            } else {
                Element opaque = DomUtils.getChildElement(old, namespace, OPAQUE_VALUE);
                if (opaque == null) {
                    old.getParentNode().removeChild(old);
                    continue;
                }
                replacement = document.createElementNS(namespace,
                    qualify(prefix, NAVIGATIONAL_STATE));
                replacement.setTextContent(opaque.getTextContent());
            }
            old.getParentNode().replaceChild(replacement, old);
        }
    }

    private static void collect(Element element, String namespace, String localName,
                                List<Element> found) {
        if (namespace.equals(element.getNamespaceURI())) {
            if (localName.equals(element.getLocalName())) {
                found.add(element);
                return;
            }
            String name = element.getLocalName();
            if (EXTENSIONS.equals(name) || OBJECT.equals(name)) {
                return;
            }
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                collect((Element) child, namespace, localName, found);
            }
        }
    }

    /**
     * Resolves classes of a deserialized state through the thread's context class loader, which
     * sees the web application's classes, and admits only the classes of the payload filter.
     */
    private static final class ContextObjectInputStream extends ObjectInputStream {
        ContextObjectInputStream(InputStream in) throws IOException {
            super(in);
            setObjectInputFilter(EventInternal.PAYLOAD_FILTER);
        }

        protected Class<?> resolveClass(ObjectStreamClass description)
            throws IOException, ClassNotFoundException {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                return super.resolveClass(description);
            }
            try {
                return Class.forName(description.getName(), false, loader);
            } catch (ClassNotFoundException e) {
                return super.resolveClass(description);
            }
        }
    }
}
