package com.bea.portlet.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;

/**
 * What the portal tells the portlet container about one portlet window for one request: the
 * window's namespace, mode and state, what the portal supports, the response the markup goes
 * into, and the portlet's parameters. The portal control fills it in with setters before each
 * call to {@link com.bea.portlet.container.AppContainer}.
 */
public abstract class ContainerRequest {

    /**
     * Not final: subclasses replace it through setHttpServletRequest when they take a new request.
     */
    private HttpServletRequest httpRequest;
    /**
     * Fixed at construction; null means no names are reserved.
     */
    private final Set<String> reservedParameters;
    private UrlRewriter urlRewriter;
    /**
     * -1 means the window has no instance.
     */
    private int instanceId = -1;
    private String portalInfo;
    /**
     * These lists, like the encodings below, are stored as given but never null: their setters
     * turn null into an empty list.
     */
    private List<PortletMode> supportedPortletModes = Collections.emptyList();
    private List<WindowState> supportedWindowStates = Collections.emptyList();
    private String portletInstanceKey;
    private String namespace;
    /**
     * A null value stored here reads back the same as a name never set.
     */
    private final Map<String, String> idParams = new HashMap<String, String>();
    private String page;
    /**
     * VIEW and NORMAL until the portal control sets otherwise.
     */
    private PortletMode portletMode = PortletMode.VIEW;
    private WindowState windowState = WindowState.NORMAL;
    private String responseContentType;
    private String characterEncoding;
    private List<String> responseCharacterEncodings = Collections.emptyList();
    private Locale locale;
    private String title;
    private Throwable exceptionCause;
    /**
     * Replaced wholesale by setParameters; getParameters returns this live map.
     */
    private Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

    /**
     * @param httpRequest the portal's request
     * @param reservedParameters the portal's own parameter names, never handed to the portlet;
     *        null for none
     */
    protected ContainerRequest(HttpServletRequest httpRequest, Set<String> reservedParameters) {
        this.httpRequest = httpRequest;
        this.reservedParameters = reservedParameters;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpRequest;
    }

    protected void setHttpServletRequest(HttpServletRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    protected Set<String> getReservedParameters() {
        return reservedParameters;
    }

    public UrlRewriter getUrlRewriter() {
        return urlRewriter;
    }

    public void setUrlRewriter(UrlRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    /**
     * @return the portlet instance id, -1 when the window has none
     */
    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getPortalInfo() {
        return portalInfo;
    }

    public void setPortalInfo(String portalInfo) {
        this.portalInfo = portalInfo;
    }

    /**
     * @return the modes the portal supports
     */
    public List<PortletMode> getSupportedPortletModes() {
        return supportedPortletModes;
    }

    public void setSupportedPortletModes(List<PortletMode> modes) {
        this.supportedPortletModes = (modes == null) ? Collections.<PortletMode>emptyList() : modes;
    }

    /**
     * @return the window states the portal supports
     */
    public List<WindowState> getSupportedWindowStates() {
        return supportedWindowStates;
    }

    public void setSupportedWindowStates(List<WindowState> states) {
        this.supportedWindowStates = (states == null) ? Collections.<WindowState>emptyList() : states;
    }

    public String getPortletInstanceKey() {
        return portletInstanceKey;
    }

    public void setPortletInstanceKey(String portletInstanceKey) {
        this.portletInstanceKey = portletInstanceKey;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return a value identifying where the window lives (PORTAL_PATH, DESKTOP_PATH,
     *         WEBAPP_NAME), or null
     */
    public String getIdParam(String name) {
        return idParams.get(name);
    }

    public void setIdParam(String name, String value) {
        idParams.put(name, value);
    }

    /**
     * @return the instance id of the page holding the window, or null
     */
    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public PortletMode getPortletMode() {
        return portletMode;
    }

    public void setPortletMode(PortletMode portletMode) {
        this.portletMode = portletMode;
    }

    public WindowState getWindowState() {
        return windowState;
    }

    public void setWindowState(WindowState windowState) {
        this.windowState = windowState;
    }

    /**
     * @return the content type of the portal's response without parameters, e.g. "text/html"
     */
    public String getResponseContentType() {
        return responseContentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    /**
     * @return the character encoding of the portal's request
     */
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    /**
     * @return the character encodings the markup may use, preferred first
     */
    public List<String> getResponseCharacterEncodings() {
        return responseCharacterEncodings;
    }

    public void setResponseCharacterEncodings(List<String> encodings) {
        this.responseCharacterEncodings = (encodings == null) ? Collections.<String>emptyList() : encodings;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return the window title set in the portal's files, or null
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return a failure met before the portlet was called, which the call reports instead of
     *         running the portlet; null when there is none
     */
    public Throwable getExceptionCause() {
        return exceptionCause;
    }

    public void setExceptionCause(Throwable exceptionCause) {
        this.exceptionCause = exceptionCause;
    }

    /**
     * @return the portlet's parameters, names to values, as the portlet sees them
     */
    public Map<String, String[]> getParameters() {
        return parameters;
    }

    protected void setParameters(Map<String, String[]> parameters) {
        this.parameters = parameters;
    }

    /**
     * Turns portal parameters into the portlet's parameters. Reserved names are dropped; a name
     * carrying this window's namespace loses it. Other names are kept as they are only when
     * keepOthers is set (e.g. fields of a form the portlet wrote), and never override a
     * namespaced one.
     */
    protected Map<String, String[]> decodeParameters(Map<String, ? extends List<String>> source,
        boolean keepOthers) {
        // Read at call time, so the namespace must be set first; with no namespace nothing counts
        // as the window's, and only keepOthers keeps any name.
        String prefix = (namespace == null) ? null : namespace + '_';
        Map<String, String[]> own = new LinkedHashMap<String, String[]>();
        Map<String, String[]> others = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, ? extends List<String>> entry : source.entrySet()) {
            String name = entry.getKey();
            // Compared with the name as sent, before the prefix is stripped, so "w1_" plus a
            // reserved name still reaches the portlet.
            if (reservedParameters != null && reservedParameters.contains(name)) {
                continue;
            }
            // Copied so the caller's lists stay unchanged; a name whose values were all null is
            // kept with an empty array.
            List<String> values = new ArrayList<String>(entry.getValue());
            values.removeAll(Collections.singleton(null));
            String[] array = values.toArray(new String[values.size()]);
            // The length check keeps a bare "w1_" from becoming an empty name; it is treated like
            // any other name. "w1_color" becomes "color".
            if (prefix != null && name.startsWith(prefix) && name.length() > prefix.length()) {
                own.put(name.substring(prefix.length()), array);
            } else if (keepOthers) {
                others.put(name, array);
            }
        }
        // Others go in after the namespaced names, so a clash keeps the namespaced value:
        // "w1_color=red" and "color=blue" give color=red.
        for (Map.Entry<String, String[]> entry : others.entrySet()) {
            if (!own.containsKey(entry.getKey())) {
                own.put(entry.getKey(), entry.getValue());
            }
        }
        // A new map each call, which callers may keep as their own.
        return own;
    }
}
