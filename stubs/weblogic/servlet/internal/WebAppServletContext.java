/*
 * Stand-in for an application server's servlet context implementation. Compile-only: no context
 * here is of this type, so casts to it fail on other containers.
 */
package weblogic.servlet.internal;

import weblogic.servlet.WebLogicServletContext;

/**
 * The server's own web app context.
 */
public abstract class WebAppServletContext implements WebLogicServletContext {

    /** The web app's settings. */
    public abstract WebAppConfigManager getConfigManager();
}
