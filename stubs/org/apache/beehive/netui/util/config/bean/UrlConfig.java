/*
 * Stand-in for the URL section of a web framework's configuration.
 */
package org.apache.beehive.netui.util.config.bean;

/**
 * How URLs are written.
 */
public class UrlConfig {
    private final boolean htmlAmpEntity;

    public UrlConfig(boolean htmlAmpEntity) {
        this.htmlAmpEntity = htmlAmpEntity;
    }

    /** Whether query parameters in HTML are separated by "&amp;amp;" rather than '&amp;'. */
    public boolean isHtmlAmpEntity() {
        return htmlAmpEntity;
    }
}
