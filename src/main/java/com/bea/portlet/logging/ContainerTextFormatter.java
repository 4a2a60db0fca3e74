package com.bea.portlet.logging;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the portlet container's messages. The log... methods also write the message to the
 * container's log (java.util.logging, logger "com.bea.portlet.container") before returning it.
 */
public class ContainerTextFormatter {

    private static final Logger LOG = Logger.getLogger("com.bea.portlet.container");

    /**
     * A window names a portlet that the web app's WEB-INF/portlet.xml does not declare (or
     * whose portlet.xml could not be read).
     *
     * @return the text shown in the window instead of the portlet's markup
     */
    public String logPortletDoesNotExist(String contextPath, String portletName) {
        // {0} is contextPath and {1} is portletName, in argument order. A single quote in a
        // pattern must be doubled, or MessageFormat drops it.
        String message = format("The portlet \"{1}\" does not exist in the portlet application {0}:"
            + " it is not declared in WEB-INF/portlet.xml.", contextPath, portletName);
        LOG.warning(message);
        return message;
    }

    /**
     * WEB-INF/portlet.xml of a web app could not be read; the web app then has no Java portlets.
     */
    public String logCannotReadDeploymentDescriptor(String contextPath, Throwable cause) {
        String message = format("The portlet deployment descriptor WEB-INF/portlet.xml of {0} could not"
            + " be read: {1}", contextPath, cause);
        // Passing the cause puts its stack trace in the log as well as its text.
        LOG.log(Level.SEVERE, message, cause);
        return message;
    }

    private static String format(String pattern, Object... args) {
        // A new MessageFormat per call, because MessageFormat instances are not thread-safe.
        // Locale.ROOT keeps the text the same whatever the server locale.
        return new MessageFormat(pattern, Locale.ROOT).format(args);
    }
}
