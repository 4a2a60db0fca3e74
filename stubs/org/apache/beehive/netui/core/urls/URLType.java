/*
 * Stand-in for the URL kinds of a web framework's URL rewriting.
 */
package org.apache.beehive.netui.core.urls;

/**
 * What a URL being rewritten points at.
 */
public enum URLType {
    /** A URL that runs an action (link, form). */
    ACTION,
    /** A URL of a resource (image, style sheet, script). */
    RESOURCE
}
