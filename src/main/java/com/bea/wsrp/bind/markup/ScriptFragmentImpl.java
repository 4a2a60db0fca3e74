/*
 * Binds one scripts element, whose eventHandler children are keyed by their name attribute and
 * hold script child elements in the handler's own namespace. The read methods scan every handler
 * to collect names or script texts. addScriptFragment finds the handler for a name, creates it
 * when it is missing, then appends one script element.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IScriptFragment;
import com.bea.wsrp.util.DomUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * One scripts element of a dependencies context: eventHandler elements named by their name
 * attribute (e.g. "onload"), each holding script elements.
 */
public class ScriptFragmentImpl extends DomBean implements IScriptFragment {
    private static final String[] ORDER = {"eventHandler", "extensions"};

    public ScriptFragmentImpl(Element element) {
        super(element, ORDER);
    }

    /**
     * LinkedHashSet keeps names in document order and lists a name shared by two handlers only
     * once.
     */
    public Set<String> getEventHandlerNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (Element handler : getChildren("eventHandler")) {
            names.add(handler.getAttribute("name"));
        }
        return names;
    }

    /**
     * Collects the scripts of every handler with that name, in document order, so duplicate
     * handlers are merged. An unknown name gives an empty list.
     */
    public List<String> getScriptFragments(String eventHandlerName) {
        List<String> scripts = new ArrayList<String>();
        for (Element handler : getChildren("eventHandler")) {
            if (handler.getAttribute("name").equals(eventHandlerName)) {
                for (Element script
                        : DomUtils.getChildElements(handler, handler.getNamespaceURI(), "script")) {
                    scripts.add(script.getTextContent());
                }
            }
        }
        return scripts;
    }

    /**
     * Appends a script for the event handler.
     */
    public void addScriptFragment(String eventHandlerName, String script) {
        // The loop keeps the last match, so when handlers share a name, new scripts go to the last
        // one.
        Element handler = null;
        for (Element candidate : getChildren("eventHandler")) {
            if (candidate.getAttribute("name").equals(eventHandlerName)) {
                handler = candidate;
            }
        }
        if (handler == null) {
            handler = addChild("eventHandler");
            handler.setAttribute("name", eventHandlerName);
        }
        // The new element reuses the handler's namespace and prefix so it is written in the same
        // namespace. With no prefix, the qualified name is plain "script".
        String prefix = handler.getPrefix();
        Element scriptElement = handler.getOwnerDocument().createElementNS(
            handler.getNamespaceURI(), prefix == null ? "script" : prefix + ":script");
        scriptElement.setTextContent(script);
        handler.appendChild(scriptElement);
    }
}
