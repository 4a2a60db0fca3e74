/*
 * Stand-in for the map view of a JSP page context in a web framework's expression language.
 */
package com.bea.wlw.netui.script.el.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

/**
 * The page scope attributes of a page context as a read-only map; {@link #unwrap} gives the page
 * context itself.
 */
public class PageContextAttributeMap extends AbstractMap<String, Object> {
    private final PageContext pageContext;

    public PageContextAttributeMap(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** The page context this map shows. */
    public Object unwrap() {
        return pageContext;
    }

    public Object get(Object key) {
        return key instanceof String ? pageContext.getAttribute((String) key) : null;
    }

    /** The page scope attributes as they are now. */
    public Set<Map.Entry<String, Object>> entrySet() {
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();
        for (String name : Collections.list(
                pageContext.getAttributeNamesInScope(PageContext.PAGE_SCOPE))) {
            attributes.put(name, pageContext.getAttribute(name));
        }
        return Collections.unmodifiableMap(attributes).entrySet();
    }
}
