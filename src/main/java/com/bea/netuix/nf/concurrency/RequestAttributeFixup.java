package com.bea.netuix.nf.concurrency;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Remembers the request's attributes before forked work runs and puts them back afterwards.
 * Attributes the work changed or removed get their earlier values again; attributes it added
 * (for example those a pre-render worker transfers) are kept.
 */
public class RequestAttributeFixup {

    private final Map<String, Object> savedAttributes = new HashMap<String, Object>();

    public RequestAttributeFixup(HttpServletRequest request) {
        Enumeration names = request.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Stores references only; an attribute object changed in place is not restored.
            savedAttributes.put(name, request.getAttribute(name));
        }
    }

    /**
     * Sets back every remembered attribute whose value is no longer the same object.
     */
    public void restoreAttributes(HttpServletRequest request) {
        for (Map.Entry<String, Object> entry : savedAttributes.entrySet()) {
            // Compared by identity. A removed attribute reads null and is set back, and an equal
            // but different object is replaced too.
            if (request.getAttribute(entry.getKey()) != entry.getValue()) {
                request.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
