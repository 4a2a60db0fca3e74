package com.bea.portlet.logging;

/**
 * Hands out the portlet container's message formatter.
 */
public final class PortletLoggerFactory {

    /**
     * One instance for all callers. It keeps no per-call state.
     */
    private static final ContainerTextFormatter CONTAINER_FORMATTER = new ContainerTextFormatter();

    private PortletLoggerFactory() {
    }

    /**
     * @return the shared formatter; it is thread-safe
     */
    public static ContainerTextFormatter getContainerFormatter() {
        return CONTAINER_FORMATTER;
    }
}
