package com.bea.wsrp.model.markup;

import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.model.IPortletContext;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A call to a producer as interceptors see it: the end user's request and response, the
 * producer, the portlet, the user context and the MIME headers of the outgoing message.
 */
public interface IBaseRequestContext {
    HttpServletRequest getHttpServletRequest();

    HttpServletResponse getHttpServletResponse();

    ServletContext getServletContext();

    ProducerInfo getProducerInfo();

    /**
     * The portlet the call is about, or null for calls not tied to one portlet.
     */
    IPortletContext getPortletContext();

    String getPortletInstanceLabel();

    String getGroupId();

    /**
     * The MIME headers of the outgoing message, by name.
     */
    Map<String, List<String>> getMimeHeaders();

    /**
     * The values of one header name; getMimeHeaders() gives all headers by name.
     */
    List<String> getMimeHeaders(String name);

    /**
     * Adds a MIME header; Content-Type, User-Agent, Cookie, Accept, Authorization and SOAPAction
     * cannot be changed and are ignored.
     */
    void addMimeHeader(String name, String value);

    /**
     * The protected headers listed at addMimeHeader are Content-Type, User-Agent, Cookie, Accept,
     * Authorization and SOAPAction.
     */
    void setMimeHeader(String name, String value);

    void removeMimeHeader(String name);

    String getUserContextKey();

    void setUserContextKey(String userContextKey);

    IUserProfile getUserProfile();

    /**
     * This value and the next are both in milliseconds, as their names say.
     */
    int getConnectionTimeoutMSecs();

    int getConnectionEstablishmentTimeoutMSecs();

    /**
     * True when the producer runs in this server and is called without the network.
     */
    boolean isLocal();

    /**
     * The instance of the named interceptor that serves this call, or null.
     */
    Object getInterceptorInstance(String interceptorName);
}
