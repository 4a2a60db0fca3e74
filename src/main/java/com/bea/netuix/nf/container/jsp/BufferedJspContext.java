package com.bea.netuix.nf.container.jsp;

import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.events.manager.ExternalEventGenerator;
import com.bea.netuix.nf.ChangedControls;
import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.Lifecycle;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.RequestParameters;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.concurrency.ControlPreRenderQueue;
import com.bea.netuix.nf.concurrency.ControlRenderQueue;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servicelevel.ServiceLevelManager;
import com.bea.netuix.servlets.controls.ajax.AjaxPortalBean;
import com.bea.netuix.servlets.l10n.L10nResourceManager;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.netuix.state.ControlTreeStateBag;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * A UIContext that renders into memory. It shares everything with the context it is made from
 * (tree, state, caches, queues, event manager, attributes, ...) except the response, whose body
 * goes to a {@link ServletOutputStreamImpl}, and optionally the request, whose attributes are
 * kept apart until {@link #transferRequestAttributes()}.
 */
public class BufferedJspContext extends UIContext {

    /**
     * Target of every delegating method below; never replaced.
     */
    private final UIContext original;

    private final BufferedRequest bufferedRequest;

    /**
     * Always set, unlike bufferedRequest.
     */
    private final BufferedResponse bufferedResponse;

    /**
     * Buffers the response and the request attributes.
     */
    public BufferedJspContext(UIContext original) {
        // Defaults: request buffered, response not isolated, so header and status calls reach the
        // original response.
        this(original, true);
    }

    /**
     * @param bufferRequest true to keep request attributes set through this context apart from
     *        the original request
     */
    public BufferedJspContext(UIContext original, boolean bufferRequest) {
        this(original, bufferRequest, false);
    }

    /**
     * @param bufferRequest true to keep request attributes set through this context apart from
     *        the original request
     * @param isolateResponse true when the context is used on another thread than the request's:
     *        header, cookie, status and content type calls are then ignored (as inside an include)
     *        instead of reaching the original response
     */
    public BufferedJspContext(UIContext original, boolean bufferRequest, boolean isolateResponse) {
        this.original = original;

        HttpServletRequest originalRequest = original.getServletRequest();
        // null when not buffering; transferRequestAttributes relies on that to do nothing.
        bufferedRequest = bufferRequest ? new BufferedRequest(originalRequest) : null;
        bufferedResponse = new BufferedResponse(original.getServletResponse(), isolateResponse);

        // Either way getServletRequest returns this field; only the buffered request keeps
        // attribute writes apart.
        this.request = bufferRequest ? bufferedRequest : originalRequest;
        this.response = bufferedResponse;
        this.servletConfig = original.getServletConfig();
        this.servletContext = original.getServletContext();
        // These fields are copies taken now. The getters below read original on each call, so they
        // follow later changes on it and the fields do not.
        this.cache = original.getRenderCache();
        this.renderQueue = original.getRenderQueue();
        this.preRenderQueue = original.getPreRenderQueue();
        this.requestParameters = original.getRequestParameters();
        this.eventManager = original.getEventManager();
        this.isAjaxRequest = original.isAjaxRequest();

        // The setters below are final in UIContext, so their values are copied rather than
        // delegated.
        setIsPostback(original.isPostback());
        setIsPostbackLoadState(original.isPostbackLoadState());
        setResourceRequest(original.isResourceRequest());
        // The same lifecycle UIServlet runs for this kind of request, so controls enabled while
        // rendering here can still catch up.
        setLifecycle(original.isResourceRequest() ? Lifecycle.resourceLifecycle : Lifecycle.baseLifecycle);
    }

    /**
     * Copies the attributes set through this context's request onto the original request. Does
     * nothing when the request is not buffered.
     */
    public void transferRequestAttributes() {
        if (bufferedRequest != null) {
            bufferedRequest.transferAttributes();
        }
    }

    public HttpServletRequest getServletRequest() {
        return request;
    }

    /**
     * Returns the buffered response even when the request is not buffered.
     */
    public HttpServletResponse getServletResponse() {
        return bufferedResponse;
    }

    public Writer getWriter() {
        // Writer and stream belong to the buffered response, so the body written here stays in
        // memory.
        return bufferedResponse.getWriter();
    }

    public OutputStream getOutputStream() {
        return bufferedResponse.getOutputStream();
    }

    // Everything else is the original context's.

    public void setTree(UIControl inboundTree) {
        // Setters write through: a change made here is seen by the original context and by every
        // other context made from it.
        original.setTree(inboundTree);
    }

    public UIControl getTree() {
        return original.getTree();
    }

    public boolean isOutbound() {
        return original.isOutbound();
    }

    public Map getContextAttributeMap() {
        return original.getContextAttributeMap();
    }

    public ControlStateReader getControlStateReader(UIControl control) {
        return original.getControlStateReader(control);
    }

    public ControlStateWriter getControlStateWriter() {
        return original.getControlStateWriter();
    }

    public void commitControlStateWriters() {
        // Commits the original's control state writers, not ones of this context.
        original.commitControlStateWriters();
    }

    public ControlTreeStateBag getControlTreeStateBag() {
        return original.getControlTreeStateBag();
    }

    public void setControlTreeStateBag(ControlTreeStateBag controlTreeStateBag) {
        original.setControlTreeStateBag(controlTreeStateBag);
    }

    public ControlState getControlState() {
        return original.getControlState();
    }

    public void setControlState(ControlState controlState) {
        original.setControlState(controlState);
    }

    public boolean abortLifecycle() {
        return original.abortLifecycle();
    }

    public void setAbortLifecycle(boolean abortLifecycle) {
        // Aborts the lifecycle of the original context as well.
        original.setAbortLifecycle(abortLifecycle);
    }

    public boolean isPortletInstanceFromShellMarkup() {
        return original.isPortletInstanceFromShellMarkup();
    }

    public void setPortletInstanceFromShellMarkup(boolean portletInstanceFromShellMarkup) {
        original.setPortletInstanceFromShellMarkup(portletInstanceFromShellMarkup);
    }

    public RequestParameters getRequestParameters() {
        return original.getRequestParameters();
    }

    public ServletConfig getServletConfig() {
        return original.getServletConfig();
    }

    public ServletContext getServletContext() {
        return original.getServletContext();
    }

    public IRenderCache getRenderCache() {
        return original.getRenderCache();
    }

    public ControlRenderQueue getRenderQueue() {
        return original.getRenderQueue();
    }

    public ControlPreRenderQueue getPreRenderQueue() {
        return original.getPreRenderQueue();
    }

    public boolean cachingEnabled() {
        return original.cachingEnabled();
    }

    public EventManager getEventManager() {
        return original.getEventManager();
    }

    public ExternalEventGenerator getExternalEventGenerator(String key) {
        return original.getExternalEventGenerator(key);
    }

    public void addExternalEventGenerator(String key, ExternalEventGenerator generator) {
        original.addExternalEventGenerator(key, generator);
    }

    public Collection<ExternalEventGenerator> getExternalEventGenerators() {
        return original.getExternalEventGenerators();
    }

    public String getPortalKey() {
        return original.getPortalKey();
    }

    public void setPortalKey(String portalKey) {
        original.setPortalKey(portalKey);
    }

    public String getDesktopUniqueId() {
        return original.getDesktopUniqueId();
    }

    public void setDesktopUniqueId(String desktopUniqueId) {
        original.setDesktopUniqueId(desktopUniqueId);
    }

    public boolean isStateChangesAllowed() {
        return original.isStateChangesAllowed();
    }

    public void setStateChangesAllowed(boolean stateChangesAllowed) {
        original.setStateChangesAllowed(stateChangesAllowed);
    }

    public LifecycleStage getLifecycleStage() {
        return original.getLifecycleStage();
    }

    public AppContext getAppContext() {
        return original.getAppContext();
    }

    public ChangedControls getChangedControls() {
        return original.getChangedControls();
    }

    public void resetChangedControls() {
        original.resetChangedControls();
    }

    public UIControl getPortletTree() {
        return original.getPortletTree();
    }

    public void setPortletTree(UIControl portletTree) {
        original.setPortletTree(portletTree);
    }

    public Map<String, Object> getScopedCache(Class caller) {
        return original.getScopedCache(caller);
    }

    public L10nResourceManager getL10nResourceManager() {
        return original.getL10nResourceManager();
    }

    public void setL10nResourceManager(L10nResourceManager l10nResourceManager) {
        original.setL10nResourceManager(l10nResourceManager);
    }

    public DomainPortInfo getDomainPortInfo() {
        return original.getDomainPortInfo();
    }

    public ServiceLevelManager getServiceLevelManager() {
        return original.getServiceLevelManager();
    }

    public Locale getBundleLocale() {
        return original.getBundleLocale();
    }

    public AjaxPortalBean getAjaxBean() {
        return original.getAjaxBean();
    }

    /**
     * A request whose attributes live in its own map: reads fall through to the wrapped request
     * for names not set or removed here, writes never reach it.
     */
    public static class BufferedRequest extends HttpServletRequestWrapper {

        private static final String INCLUDE_ATTRIBUTE_PREFIX = "javax.servlet.include.";

        private final Map<String, Object> attributes = new HashMap<String, Object>();

        private final Set<String> removed = new HashSet<String>();

        public BufferedRequest(HttpServletRequest request) {
            super(request);
        }

        public Object getAttribute(String name) {
            // containsKey is enough because values stored here are never null. A name is never
            // both stored here and listed in removed.
            if (attributes.containsKey(name)) {
                return attributes.get(name);
            }
            // Hides the wrapped request's value after a removal through this request.
            if (removed.contains(name)) {
                return null;
            }
            return super.getAttribute(name);
        }

        public Enumeration<String> getAttributeNames() {
            // Order: the wrapped request's names first, minus removed ones, then names set here,
            // each once. Wrapped a, b with b removed and c set gives a, c.
            Set<String> names = new LinkedHashSet<String>();
            for (Enumeration<String> e = super.getAttributeNames(); e.hasMoreElements();) {
                names.add(e.nextElement());
            }
            names.removeAll(removed);
            names.addAll(attributes.keySet());
            return Collections.enumeration(names);
        }

        public void setAttribute(String name, Object value) {
            // A null value is a removal, as for any servlet request.
            if (value == null) {
                removeAttribute(name);
                return;
            }
            // Stored here only; the wrapped request keeps its old value until transferAttributes.
            attributes.put(name, value);
            removed.remove(name);
        }

        public void removeAttribute(String name) {
            attributes.remove(name);
            // The container sets the include attributes on its own wrapper below this one while
            // a dispatcher includes through this request; removing them here must not hide those.
            if (!name.startsWith(INCLUDE_ATTRIBUTE_PREFIX)) {
                removed.add(name);
            }
        }

        /**
         * Sets the attributes held here on the wrapped request.
         */
        void transferAttributes() {
            // Removals are not carried over: a name removed here keeps its value on the wrapped
            // request.
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                super.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A response whose body stays in memory and whose flushBuffer, reset, resetBuffer and
     * content length never touch the wrapped response. When isolated, header, cookie, status,
     * content type and redirect calls are ignored too, as inside an include.
     */
    public static class BufferedResponse extends UIContext.BufferedResponse {

        private final boolean isolated;

        public BufferedResponse(HttpServletResponse response, boolean isolated) {
            super(response);
            this.isolated = isolated;
        }

        /**
         * Flushes the writer into the buffer; the wrapped response is not flushed.
         */
        public void flushBuffer() {
            getWriter().flush();
        }

        public void resetBuffer() {
            // getOutputStream flushes a pending writer first, so its characters are dropped too.
            getOutputStream().reset();
        }

        public void reset() {
            // Only the body is dropped; headers, cookies and status already set on the wrapped
            // response stay.
            resetBuffer();
        }

        public boolean isCommitted() {
            // When isolated this is always false, so code on another thread proceeds as if headers
            // could still be set. Those calls are ignored here anyway.
            return isolated ? false : super.isCommitted();
        }

        public void setHeader(String name, String value) {
            // When not isolated, headers go straight to the wrapped response, though the body
            // written here never does.
            if (!isolated) {
                super.setHeader(name, value);
            }
        }

        public void addHeader(String name, String value) {
            if (!isolated) {
                super.addHeader(name, value);
            }
        }

        public void setIntHeader(String name, int value) {
            if (!isolated) {
                super.setIntHeader(name, value);
            }
        }

        public void addIntHeader(String name, int value) {
            if (!isolated) {
                super.addIntHeader(name, value);
            }
        }

        public void setDateHeader(String name, long date) {
            if (!isolated) {
                super.setDateHeader(name, date);
            }
        }

        public void addDateHeader(String name, long date) {
            if (!isolated) {
                super.addDateHeader(name, date);
            }
        }

        public void addCookie(Cookie cookie) {
            if (!isolated) {
                super.addCookie(cookie);
            }
        }

        public void setStatus(int sc) {
            if (!isolated) {
                super.setStatus(sc);
            }
        }

        public void sendError(int sc) throws IOException {
            // When isolated, no error reaches the client and no exception is thrown, so the caller
            // cannot tell the call was dropped.
            if (!isolated) {
                super.sendError(sc);
            }
        }

        public void sendError(int sc, String msg) throws IOException {
            if (!isolated) {
                super.sendError(sc, msg);
            }
        }

        public void sendRedirect(String location) throws IOException {
            // When isolated, the redirect is dropped silently in the same way.
            if (!isolated) {
                super.sendRedirect(location);
            }
        }

        public void setContentType(String type) {
            // When isolated, the wrapped response's content type stays as it was.
            if (!isolated) {
                super.setContentType(type);
            }
        }

        /**
         * Ignored: the buffered body is not the wrapped response's body.
         */
        public void setContentLength(int len) {
        }

        /**
         * Ignored: the buffered body is not the wrapped response's body.
         */
        public void setContentLengthLong(long len) {
        }

        public void setCharacterEncoding(String charset) {
            if (!isolated) {
                super.setCharacterEncoding(charset);
            }
        }

        public void setLocale(Locale locale) {
            if (!isolated) {
                super.setLocale(locale);
            }
        }
    }
}
