/*
 * Holds the per-call state a WSRP consumer carries when it calls a producer: servlet objects, the
 * outgoing SOAP message, producer info, timeouts and a lazily created map of interceptor
 * instances. Registration and user-context accessors delegate to a wrapped request object,
 * supplied through a constructor or setRequestObj. Subclasses supply that object's concrete type,
 * prepare(), and the interceptor type used with the producer handle to look up interceptors. The
 * MIME-header methods write to the SOAP message after dropping reserved header names, so
 * setSoapMessage must run before them. setProducerInfo copies registration data into the request
 * object, so the request object must already be set.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.IRegistrationUserContextHolder;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.interceptor.Interceptor;
import com.bea.wsrp.consumer.interceptor.InterceptorManager;
import com.bea.wsrp.model.IMutableRegistrationContext;
import com.bea.wsrp.model.IRegistrationContext;
import com.bea.wsrp.model.markup.IBaseRequestContext;
import com.bea.wsrp.model.markup.IUserContext;
import com.bea.wsrp.model.markup.IUserProfile;
import com.bea.wsrp.transport.soap.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseRequestContext implements IBaseRequestContext,
    Serializable, IRegistrationContext {

    /**
     * Header names that the add, set and remove MIME-header methods silently ignore; filter
     * compares them case-insensitively against the trimmed caller name.
     */
    private static final String[] UNACCEPTABLE_MIME_HEADERS = {
        "Content-Type", "User-Agent", "Cookie", "Accept", "Authorization", "SOAPAction"};


    private Message soapMessage;
    /**
     * Stays null until the first putInterceptorInstance, and the get and remove methods treat null
     * as an empty map.
     */
    private Map<String, Object> interceptorInstances;

    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    private ServletContext servletContext;

    /**
     * Every registration and user-context accessor dereferences this object, so each throws
     * NullPointerException while it is null.
     */
    private IRegistrationUserContextHolder requestObj;
    private ProducerInfo producerInfo;
    private int connectionTimeoutMSecs;
    private int connectionEstablishmentTimeoutMSecs;
    private boolean local;
    private String groupId;
    private String portletInstanceLabel;


    /**
     * Leaves every field null, zero or false; setRequestObj must be called before any registration
     * or user accessor is used.
     */
    protected BaseRequestContext() {

    }

    /**
     * Variant without an HTTP request or response; the getters for those return null until the
     * setters are called.
     */
    protected BaseRequestContext(ServletContext servletContext, IRegistrationUserContextHolder requestObj) {
        this();
        setServletContext(servletContext);
        this.requestObj = requestObj;
    }

    protected BaseRequestContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
                                 ServletContext servletContext, IRegistrationUserContextHolder requestObj) {
        this();
        setHttpServletRequest(httpRequest);
        setHttpServletResponse(httpResponse);
        setServletContext(servletContext);
        this.requestObj = requestObj;
    }

    public abstract void prepare();

    protected void setRequestObj(IRegistrationUserContextHolder requestObj) {
        this.requestObj = requestObj;
    }

    public Message getSoapMessage() {
        return soapMessage;
    }

    public void setSoapMessage(Message soapMessage) {
        this.soapMessage = soapMessage;
    }

    /**
     * Returns null both when no map exists yet and when nothing is stored under this name.
     */
    public Object getInterceptorInstance(String interceptorName) {
        if (interceptorInstances != null) {
            return interceptorInstances.get(interceptorName);
        }
        return null;
    }

    /**
     * Creates the map on first use and returns the instance previously stored under the name, or
     * null if there was none.
     */
    public Object putInterceptorInstance(String interceptorName, Object interceptorInstance) {
        if (interceptorInstances == null)
            interceptorInstances = new HashMap<String, Object>();
        return interceptorInstances.put(interceptorName, interceptorInstance);
    }

    public Object removeInterceptorInstance(String interceptorName) {
        if (interceptorInstances != null) {
            return interceptorInstances.remove(interceptorName);
        }
        return null;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest request) {
        this.httpServletRequest = request;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public void setHttpServletResponse(HttpServletResponse response) {
        this.httpServletResponse = response;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * The read methods are not filtered, so reserved headers such as Cookie stay visible; both
     * throw NullPointerException if no SOAP message is set.
     */
    public Map<String, List<String>> getMimeHeaders() {
        return getSoapMessage().getMimeHeaders();
    }

    public List<String> getMimeHeaders(String name) {
        return getSoapMessage().getMimeHeaders(name);
    }

    /**
     * Example: addMimeHeader(" cookie ", "x") trims to "cookie", matches "Cookie" and is dropped
     * without error. An accepted name is passed on untrimmed, and a null value also makes the call
     * a no-op.
     */
    public void addMimeHeader(String name, String value) {
        String filteredName = filter(name);
        if ((filteredName == null) || (value == null)) {
            return;
        }
        getSoapMessage().addMimeHeader(filteredName, value);
    }

    public void setMimeHeader(String name, String value) {
        String filteredName = filter(name);
        if ((filteredName == null) || (value == null)) {
            return;
        }
        getSoapMessage().setMimeHeader(filteredName, value);
    }

    /**
     * Removing a reserved header is ignored in the same way, so this method cannot strip
     * Content-Type or the other reserved headers from the message.
     */
    public void removeMimeHeader(String name) {
        String filteredName = filter(name);
        if (filteredName == null) {
            return;
        }
        getSoapMessage().removeMimeHeader(filteredName);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String _groupId) {
        this.groupId = _groupId;
    }

    public String getPortletInstanceLabel() {
        return portletInstanceLabel;
    }

    public void setPortletInstanceLabel(String instanceLabel) {
        this.portletInstanceLabel = instanceLabel;
    }

    /**
     * Reads the registration context on the request object directly, so values come from whatever
     * setRegistrationHandle, setRegistrationState or setProducerInfo last wrote there.
     */
    public boolean isNil() {
        return getRequestObj().getRegistrationContext().isNil();
    }

    public String getRegistrationHandle() {
        return getRequestObj().getRegistrationContext().getRegistrationHandle();
    }

    public void setRegistrationHandle(String registrationHandle) {
        getRegistrationContext().setRegistrationHandle(registrationHandle);
    }

    public byte[] getRegistrationState() {
        return getRequestObj().getRegistrationContext().getRegistrationState();
    }

    public void setRegistrationState(byte[] registrationState) {
        getRegistrationContext().setRegistrationState(registrationState);
    }

    public ProducerInfo getProducerInfo() {
        return producerInfo;
    }

    /**
     * A non-null value overwrites the registration handle and state in the request object's
     * registration context with the producer's values. Passing null clears only the field and
     * leaves the registration context as it was.
     */
    public void setProducerInfo(ProducerInfo producerInfo) {
        this.producerInfo = producerInfo;
        if (producerInfo != null) {
            IMutableRegistrationContext registrationContext = getRegistrationContext();
            registrationContext.setRegistrationHandle(producerInfo.getRegistrationHandle());
            registrationContext.setRegistrationState(producerInfo.getRegistrationState());
        }
    }

    public IMutableRegistrationContext getRegistrationContext() {
        return getRequestObj().getRegistrationContext();
    }

    public int getConnectionTimeoutMSecs() {
        return connectionTimeoutMSecs;
    }

    public void setConnectionTimeoutMSecs(int connectionTimeoutMSecs) {
        this.connectionTimeoutMSecs = connectionTimeoutMSecs;
    }

    public int getConnectionEstablishmentTimeoutMSecs() {
        return connectionEstablishmentTimeoutMSecs;
    }

    public void setConnectionEstablishmentTimeoutMSecs(int connectionEstablishmentTimeoutMSecs) {
        this.connectionEstablishmentTimeoutMSecs = connectionEstablishmentTimeoutMSecs;
    }


    /**
     * Returns the name unchanged, and untrimmed, when it is allowed. Returns null when the name is
     * null or, once trimmed, equals any reserved header ignoring case.
     */
    private String filter(String name) {
        if (name == null)
            return null;
        for (int i = 0; i < UNACCEPTABLE_MIME_HEADERS.length; i++) {
            if (UNACCEPTABLE_MIME_HEADERS[i].equalsIgnoreCase(name.trim())) {
                return null;
            }
        }
        return name;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    protected IRegistrationUserContextHolder getRequestObj() {
        return requestObj;
    }

    /**
     * The interceptor list is keyed by the producer handle and the subclass's interceptor type, so
     * producer info must be set or this throws NullPointerException.
     */
    public List<Interceptor> getInterceptors(InterceptorManager interceptorManager) {
        return interceptorManager.getInterceptors(getProducerInfo().getProducerHandle(), getInterceptorType());
    }

    protected abstract Class getInterceptorType();

    /**
     * Returns null when the request object has no user context. setUserContextKey and
     * getUserProfile dereference the user context directly and fail in that case.
     */
    public String getUserContextKey() {
        return getRequestObj().getUserContext() == null ? null : getRequestObj().getUserContext().getUserContextKey();
    }

    public void setUserContextKey(String userContextKey) {
        IUserContext userContext = getUserContext();
        userContext.setUserContextKey(userContextKey);
    }

    public IUserProfile getUserProfile() {
        IUserContext userContext = getUserContext();
        return userContext.getUserProfile();
    }


    /**
     * Package-private: other classes in this package reach the user context through it.
     */
    IUserContext getUserContext() {
        return getRequestObj().getUserContext();
    }

}
