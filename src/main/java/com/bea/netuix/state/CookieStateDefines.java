package com.bea.netuix.state;

/**
 *  These are the defines and constants used by the cookie state persistance facility.
 *
 */
public interface CookieStateDefines {

    /**
     * The maximum number of characters a single cookie can be before escaping, etc.
     */
    public static final int MAX_COOKIE_CHARS = 2000;

    /**
     * The maximum number of cookies we will decode.
     */
    public static final int MAX_COOKIES = 5;

    /**
     * The base name of the portal state cookie.  Numbers will just be appended onto this name.
     */
    public static final String STATE_COOKIE_BASE = "PortalState_";

    /**
     * Two characters long. If it is used with String.split, both pipes must be escaped, because |
     * is a regex metacharacter.
     */
    public static final String STATE_COUNT_SEPARATOR = "||";
}
