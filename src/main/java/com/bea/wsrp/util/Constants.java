package com.bea.wsrp.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Names of the WSRP protocol: the namespaces of the message types, the operations looked up in a
 * producer's WSDL, and the tokens a producer may put into a URL to rewrite.
 */
public final class Constants {
    /**
     * Namespace of the WSRP 1.0 types.
     */
    public static final String WSRP_V1_TYPES = "urn:oasis:names:tc:wsrp:v1:types";

    /**
     * Namespace of the WSRP 2.0 types.
     */
    public static final String WSRP_V2_TYPES = "urn:oasis:names:tc:wsrp:v2:types";

    /**
     * Namespace of the extension operations (handleEvents) and extension data offered to WSRP
     * 1.0 producers.
     */
    public static final String EXT_V1_TYPES = "urn:bea:wsrp:ext:v1:types";

    /**
     * Namespace of the later extension operations (getRenderDependencies).
     */
    public static final String EXT_V11_TYPES = "urn:bea:wsrp:ext:v11:types";

    private Constants() {
    }

    /**
     * WSRP 1.0 operations.
     */
    public static final class Operations {
        public static final QName getMarkup = new QName(WSRP_V1_TYPES, "getMarkup");

        private Operations() {
        }
    }

    /**
     * WSRP 2.0 names.
     */
    public static final class V2 {
        private V2() {
        }

        /**
         * WSRP 2.0 operations.
         */
        public static final class Operations {
            public static final QName getResource = new QName(WSRP_V2_TYPES, "getResource");

            private Operations() {
            }
        }
    }

    /**
     * The parameters of a WSRP URL (wsrp_rewrite?...) that fill a {token} of a URL template.
     */
    public static final class UrlTokens {
        /**
         * All token names, unmodifiable.
         */
        public static final Set<String> values = Collections.unmodifiableSet(
            new LinkedHashSet<String>(Arrays.asList(
                "wsrp-urlType", "wsrp-url", "wsrp-requiresRewrite", "wsrp-navigationalState",
                "wsrp-navigationalValues", "wsrp-interactionState", "wsrp-mode",
                "wsrp-windowState", "wsrp-fragmentID", "wsrp-secureURL", "wsrp-resourceID",
                "wsrp-resourceState", "wsrp-resourceCacheability", "wsrp-extensions")));

        private UrlTokens() {
        }
    }
}
