package com.bea.portlet.context;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

import com.bea.netuix.util.PortletParameters;

/**
 * The container request for rendering a Java portlet. Its parameters come from the window's
 * render state (see {@link #setRenderState}).
 */
public class ContainerRenderRequest extends ContainerRequest {

    /**
     * Fixed when the request is made.
     */
    private final boolean flushCache;
    private boolean resetCachedWindow;
    private PortletMode previousPortletMode;
    private WindowState previousWindowState;
    private String renderState;
    /**
     * Null until set; the getter turns null into an empty map.
     */
    private Map<String, Object> requestAttributes;

    /**
     * @param flushCache true when the portlet's markup must never be taken from the container's
     *        cache (its expiration cache is 0)
     */
    public ContainerRenderRequest(HttpServletRequest httpRequest, Set<String> reservedParameters,
        boolean flushCache) {
        super(httpRequest, reservedParameters);
        this.flushCache = flushCache;
    }

    public boolean isFlushCache() {
        return flushCache;
    }

    /**
     * @return true when markup cached for this window must not be used for this render
     */
    public boolean isResetCachedWindow() {
        return resetCachedWindow;
    }

    public void setResetCachedWindow(boolean resetCachedWindow) {
        this.resetCachedWindow = resetCachedWindow;
    }

    public PortletMode getPreviousPortletMode() {
        return previousPortletMode;
    }

    public void setPreviousPortletMode(PortletMode previousPortletMode) {
        this.previousPortletMode = previousPortletMode;
    }

    public WindowState getPreviousWindowState() {
        return previousWindowState;
    }

    public void setPreviousWindowState(WindowState previousWindowState) {
        this.previousWindowState = previousWindowState;
    }

    /**
     * @return the render state last set, in query string form
     */
    public String getRenderState() {
        return renderState;
    }

    /**
     * Sets the portlet's render parameters from a query string, e.g. "w1_color=red&amp;_nfpb=true".
     *
     * @param namespaced true when the portlet's names carry the window's namespace; other names
     *        are then not the portlet's and are dropped. When false, every name that is not
     *        reserved is the portlet's.
     */
    public void setRenderState(String renderState, boolean namespaced) {
        // Kept as given, including names the decoding below drops.
        this.renderState = renderState;
        // Always decoded as UTF-8. With namespace "w1", namespaced=true turns "w1_color=red&x=1"
        // into color=red only; with false, x=1 is kept too. A name with the prefix is stripped
        // either way.
        setParameters(decodeParameters(PortletParameters.parseQueryString(renderState, "UTF-8", null),
            !namespaced));
    }

    /**
     * Takes the request as the one the render runs in.
     *
     * @throws IOException never here; declared for requests that must read their input
     */
    public void copyFromHttpServletRequest(HttpServletRequest httpRequest) throws IOException {
        // Only the request changes; the parameters stay those of the render state.
        setHttpServletRequest(httpRequest);
    }

    /**
     * @return attributes the portlet set during its action, to be seen again while rendering;
     *         never null
     */
    public Map<String, Object> getRequestAttributes() {
        if (requestAttributes == null) {
            // An empty map that cannot be changed.
            return Collections.emptyMap();
        }
        return requestAttributes;
    }

    public void setRequestAttributes(Map<String, Object> requestAttributes) {
        this.requestAttributes = requestAttributes;
    }
}
