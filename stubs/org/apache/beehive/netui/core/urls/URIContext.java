/*
 * Stand-in for the URI writing options of a web framework's URL support.
 */
package org.apache.beehive.netui.core.urls;

/**
 * How a {@link MutableURI} is written out.
 */
public class URIContext {
    private boolean useAmpEntity = true;

    /** Whether query parameters are separated by "&amp;amp;" (for HTML) rather than '&amp;'. */
    public boolean isUseAmpEntity() {
        return useAmpEntity;
    }

    public void setUseAmpEntity(boolean useAmpEntity) {
        this.useAmpEntity = useAmpEntity;
    }
}
