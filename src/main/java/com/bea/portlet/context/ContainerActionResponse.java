package com.bea.portlet.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import com.bea.netuix.util.PortletParameters;

/**
 * What an action of a Java portlet asks of the portal: the render parameters, mode and state
 * for the next render, response headers, a redirect, or the failure that ended it.
 */
public class ContainerActionResponse {

    private Throwable exceptionCause;
    /**
     * -1 until set, the same "no instance" value that ContainerRequest uses.
     */
    private int instanceId = -1;
    private String namespace;
    /**
     * Empty by default, so getRenderParameters works when the action set none.
     */
    private Map<String, String[]> renderParameters = Collections.emptyMap();
    private String activePage;
    private WindowState windowState;
    private PortletMode portletMode;
    private final Map<String, Object> setHeaders = new LinkedHashMap<String, Object>();
    private final Map<String, ArrayList<Object>> addHeaders = new LinkedHashMap<String, ArrayList<Object>>();
    private String redirectUrl;
    /**
     * Empty by default rather than null.
     */
    private Map<String, Object> requestAttributes = Collections.emptyMap();

    public Throwable getExceptionCause() {
        return exceptionCause;
    }

    public void setExceptionCause(Throwable exceptionCause) {
        this.exceptionCause = exceptionCause;
    }

    /**
     * @return the portlet instance id after the action (storing preferences may create one)
     */
    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * @param namespace the window's namespace, put in front of the render parameter names
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return the render parameters named as in portal URLs ("&lt;namespace&gt;_&lt;name&gt;")
     */
    public PortletParameters getRenderParameters() {
        // A new object each call, built from the current namespace and parameters.
        PortletParameters params = new PortletParameters();
        for (Map.Entry<String, String[]> entry : renderParameters.entrySet()) {
            // Namespace "w1" and name "color" give "w1_color"; with no namespace the names stay as
            // they are.
            String name = (namespace == null) ? entry.getKey() : namespace + '_' + entry.getKey();
            params.put(name, entry.getValue());
        }
        return params;
    }

    /**
     * @param renderParameters the portlet's names to values
     */
    public void setRenderParameters(Map<String, String[]> renderParameters) {
        this.renderParameters = renderParameters;
    }

    /**
     * @return the definition label of the page to show next, or null to stay
     */
    public String getActivePage() {
        return activePage;
    }

    public void setActivePage(String activePage) {
        this.activePage = activePage;
    }

    /**
     * @return the state the action asked for, or null
     */
    public WindowState getWindowState() {
        return windowState;
    }

    public void setWindowState(WindowState windowState) {
        this.windowState = windowState;
    }

    /**
     * @return the mode the action asked for, or null
     */
    public PortletMode getPortletMode() {
        return portletMode;
    }

    public void setPortletMode(PortletMode portletMode) {
        this.portletMode = portletMode;
    }

    /**
     * Sets a header, replacing earlier values.
     *
     * @param value a String, a Long (a date in milliseconds) or an Integer
     */
    public void setHeader(String name, Object value) {
        setHeaders.put(name, value);
        // Setting drops values added before, but adding after a set leaves the set value:
        // set("X","a") then add("X","b") leaves X=a here and X=[b] among the added headers.
        addHeaders.remove(name);
    }

    /**
     * Adds a header value.
     *
     * @param value a String, a Long (a date in milliseconds), an Integer or a Cookie
     */
    public void addHeader(String name, Object value) {
        // One list per name, created on the first add; values keep the order they were added in.
        ArrayList<Object> values = addHeaders.get(name);
        if (values == null) {
            values = new ArrayList<Object>();
            addHeaders.put(name, values);
        }
        values.add(value);
    }

    public Iterator<String> getSetHeaderNames() {
        // Names come in the order first set; setting a name again keeps its place.
        return setHeaders.keySet().iterator();
    }

    public Object getSetHeader(String name) {
        return setHeaders.get(name);
    }

    public Iterator<String> getAddHeaderNames() {
        return addHeaders.keySet().iterator();
    }

    /**
     * The stored list itself; null for a name never added or cleared by setHeader.
     */
    public ArrayList<Object> getAddHeader(String name) {
        return addHeaders.get(name);
    }

    /**
     * @return the URL the portal must redirect to instead of rendering, or null
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * @return the attributes the portlet set on its action request; never null
     */
    public Map<String, Object> getRequestAttributes() {
        return requestAttributes;
    }

    public void setRequestAttributes(Map<String, Object> requestAttributes) {
        this.requestAttributes = requestAttributes;
    }
}
