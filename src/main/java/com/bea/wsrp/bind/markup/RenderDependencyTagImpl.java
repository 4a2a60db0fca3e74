package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IRenderDependencyTag;

import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * One tags element of a dependencies context: the element name as the name attribute, an
 * attribute element (name, value) for each of its attributes, and its text as text.
 */
public class RenderDependencyTagImpl extends DomBean implements IRenderDependencyTag {
    private static final String[] ORDER = {"attribute", "text", "extensions"};

    public RenderDependencyTagImpl(Element element) {
        super(element, ORDER);
    }

    public String getName() {
        // The name is an XML attribute of the tags element, not a child element, so it has no
        // place in ORDER.
        return getElement().getAttribute("name");
    }

    public void setName(String name) {
        getElement().setAttribute("name", name);
    }

    public String getText() {
        return getChildText("text");
    }

    public void setText(String text) {
        setChildText("text", text);
    }

    public Set<String> getAttributeNames() {
        // The LinkedHashSet keeps document order and lists a repeated name once.
        Set<String> names = new LinkedHashSet<String>();
        for (Element attribute : getChildren("attribute")) {
            names.add(attribute.getAttribute("name"));
        }
        return names;
    }

    /**
     * The value of the attribute, or null when the tag has no such attribute.
     */
    public String getAttribute(String name) {
        for (Element attribute : getChildren("attribute")) {
            // The first attribute element with the name wins; later ones with the same name are
            // never read.
            if (attribute.getAttribute("name").equals(name)) {
                return attribute.getAttribute("value");
            }
        }
        return null;
    }

    /**
     * Sets an attribute, replacing its value when the tag has it already.
     */
    public void setAttribute(String name, String value) {
        // Only the first matching element is updated, the same one getAttribute reads.
        for (Element attribute : getChildren("attribute")) {
            if (attribute.getAttribute("name").equals(name)) {
                attribute.setAttribute("value", value);
                return;
            }
        }
        // A new name goes after the attribute elements already there.
        Element attribute = addChild("attribute");
        attribute.setAttribute("name", name);
        attribute.setAttribute("value", value);
    }
}
