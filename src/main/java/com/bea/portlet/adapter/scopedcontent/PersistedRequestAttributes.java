package com.bea.portlet.adapter.scopedcontent;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The request attributes an action of scoped content set, kept after the request so that later
 * renders of its page (when another portlet is used) see them again. How long they are kept is
 * the content's {@link Strategy}.
 */
public class PersistedRequestAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Attributes with these prefixes belong to the request itself and are never kept. */
    private static final String[] REQUEST_BOUND_PREFIXES = {
        "javax.servlet.", "org.apache.beehive.netui.", "com.bea.portlet.adapter.",
        "com.bea.struts.adapter."
    };

    private final Map<String, Object> attributes;
    private final boolean transientOnly;

    private PersistedRequestAttributes(Map<String, Object> attributes, boolean transientOnly) {
        // The map is not copied; capture always builds a fresh one.
        this.attributes = attributes;
        this.transientOnly = transientOnly;
    }

    /**
     * Takes the attributes the action set on its scoped request: those the scoped request has
     * with another value than the request outside it.
     *
     * @return what to keep, or null when the strategy keeps nothing
     */
    public static PersistedRequestAttributes capture(HttpServletRequest scopedRequest,
            HttpServletRequest outerRequest, Strategy strategy) {
        // A null strategy counts as none. The null return is what the kept state stores, so later
        // renders restore nothing.
        if (strategy == null || !strategy.persists()) {
            return null;
        }
        // Insertion order is kept, so restore sets attributes in the order the scoped request
        // listed them.
        Map<String, Object> kept = new LinkedHashMap<String, Object>();
        for (Enumeration<?> names = scopedRequest.getAttributeNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (isRequestBound(name)) {
                continue;
            }
            Object value = scopedRequest.getAttribute(name);
            // Compared by identity, not equals: the very object the outer request holds is not the
            // action's, but a new equal object the action set is kept. Null values are skipped.
            if (value != null && value != outerRequest.getAttribute(name)) {
                kept.put(name, value);
            }
        }
        return new PersistedRequestAttributes(kept, strategy.isTransient());
    }

    /**
     * Sets the kept attributes on the scoped request, except those it already has.
     */
    public void restore(HttpServletRequest scopedRequest) {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Attributes the scoped request already has win, so the current request's values are
            // never overwritten by kept ones.
            if (scopedRequest.getAttribute(entry.getKey()) == null) {
                scopedRequest.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Whether the attributes are restored once only. */
    public boolean isTransient() {
        return transientOnly;
    }

    private static boolean isRequestBound(String name) {
        for (String prefix : REQUEST_BOUND_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How long the attributes an action set are kept, named as the content's
     * <code>requestAttrPersistence</code> attribute names it:
     * <ul>
     * <li><code>session</code> (the default): until the next action of the content;</li>
     * <li><code>transient-session</code>: for the next render only;</li>
     * <li><code>none</code>: not at all, only the request that ran the action sees them.</li>
     * </ul>
     */
    public static class Strategy implements Serializable {
        private static final long serialVersionUID = 1L;

        public static final String SESSION = "session";
        public static final String TRANSIENT_SESSION = "transient-session";
        public static final String NONE = "none";

        private final String strategyName;

        /** The default strategy, <code>session</code>. */
        public Strategy() {
            this(SESSION);
        }

        /**
         * @param strategyName one of the names above; null or empty gives the default
         * @throws IllegalArgumentException for another name
         */
        public Strategy(String strategyName) {
            // The name is trimmed, so " none " means none; a null, empty or blank name gives
            // session.
            String name = strategyName == null ? "" : strategyName.trim();
            if (name.length() == 0) {
                name = SESSION;
            }
            // Names are case-sensitive: "Session" is rejected.
            if (!name.equals(SESSION) && !name.equals(TRANSIENT_SESSION) && !name.equals(NONE)) {
                // The message quotes the name as given, untrimmed.
                throw new IllegalArgumentException("Unknown request attribute persistence '"
                        + strategyName + "'; use " + SESSION + ", " + TRANSIENT_SESSION + " or "
                        + NONE);
            }
            this.strategyName = name;
        }

        public String getStrategyName() {
            return strategyName;
        }

        /** Whether attributes are kept after the request at all. */
        public boolean persists() {
            // Both session and transient-session persist; they differ only in isTransient.
            return !strategyName.equals(NONE);
        }

        /** Whether kept attributes are restored once only. */
        public boolean isTransient() {
            return strategyName.equals(TRANSIENT_SESSION);
        }
    }
}
