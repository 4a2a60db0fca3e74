/*
 * Stand-in for an application server's per-web-app settings. Compile-only.
 */
package weblogic.servlet.internal;

/**
 * Settings of one web app.
 */
public interface WebAppConfigManager {

    /** The web app's default character encoding. */
    String getDefaultEncoding();

    /** Seconds between checks for changed JSP pages. */
    int getPageCheckSeconds();

    /** Seconds between checks for changed servlet classes and files. */
    int getReloadCheckSecs();
}
