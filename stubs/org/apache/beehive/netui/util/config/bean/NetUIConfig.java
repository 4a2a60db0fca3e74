/*
 * Stand-in for the root of a web framework's configuration.
 */
package org.apache.beehive.netui.util.config.bean;

/**
 * The framework configuration; only its URL section is kept.
 */
public class NetUIConfig {
    private final UrlConfig urlConfig;

    public NetUIConfig(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    /** The URL section; never null. */
    public UrlConfig getUrlConfig() {
        return urlConfig;
    }
}
