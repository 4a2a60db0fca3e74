/*
 * Wraps a producer's reply to one consumer request: an optional response SOAP message, the request
 * context it answers, an optional servlet response, and markup held as an input stream. Header and
 * cookie reads go to the message and throw UnsupportedOperationException when the context was
 * built without one. getHttpServletResponse prefers its own servlet response and falls back to the
 * request context's. render runs a resource through the request dispatcher into a capturing
 * wrapper and stores the captured output as the markup data.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.model.markup.IBaseResponseContext;
import com.bea.wsrp.transport.soap.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseResponseContext
        implements IBaseResponseContext, Serializable {
    private Message _responseMessage;
    private boolean _useCachedMarkupOn;
    private InputStream _markupData;
    /**
     * Transient fields are not serialized, so after deserialization getServletContext returns null
     * and getHttpServletResponse throws NullPointerException until these are set again.
     */
    private transient BaseRequestContext _requestContext;
    private transient HttpServletResponse _httpServletResponse;

    private String namespaceUri;

    /**
     * Shared formatter that supplies the message text for the UnsupportedOperationException thrown
     * when no response message exists.
     */
    private static final ConsumerExceptionTextFormatter consumerExceptionTextFormatter = ConsumerExceptionTextFormatter.getInstance();


    /**
     * Constructor for a response without a response message.
     */
    protected BaseResponseContext(BaseRequestContext requestContext) {
        _requestContext = requestContext;
    }

    /**
     * Constructor for a response without a response message that keeps
     * track of the http response.
     */
    protected BaseResponseContext(BaseRequestContext requestContext,
                                  HttpServletResponse httpServletResponse) {
        this(requestContext);
        _httpServletResponse = httpServletResponse;
    }

    /**
     * The message-bearing constructors first chain to the request-context constructors, then store
     * the message.
     */
    protected BaseResponseContext(Message responseMessage,
                                  BaseRequestContext requestContext) {
        this(requestContext);
        _responseMessage = responseMessage;
    }

    protected BaseResponseContext(Message responseMessage,
                                  BaseRequestContext requestContext, HttpServletResponse httpServletResponse) {
        this(requestContext, httpServletResponse);
        _responseMessage = responseMessage;
    }


    public Message getSoapMessage() {
        return _responseMessage;
    }


    /**
     * Throws instead of returning an empty map when there is no response message, so callers must
     * know which constructor built this context.
     */
    public Map<String, List<String>> getMimeHeaders() {
        if (_responseMessage != null)
            return _responseMessage.getMimeHeaders();
        else
            throw new UnsupportedOperationException(consumerExceptionTextFormatter.unsupportedOperation("getMimeHeaders"));
    }


    public List<String> getResponseCookies() {
        if (_responseMessage != null)
            return _responseMessage.getResponseCookies();
        else
            throw new UnsupportedOperationException(consumerExceptionTextFormatter.unsupportedOperation("getResponseCookies"));

    }


    public boolean isUseCachedMarkupOn() {
        return _useCachedMarkupOn;
    }


    public void setUseCachedMarkupOn(boolean value) {
        _useCachedMarkupOn = value;
    }


    public InputStream getMarkupData()
            throws IOException {
        return _markupData;
    }


    public void setMarkupData(InputStream markupData) {
        _markupData = markupData;
    }


    public BaseRequestContext getRequestContext() {
        return _requestContext;
    }


    public void setRequestContext(BaseRequestContext requestContext) {
        _requestContext = requestContext;
    }


    /**
     * Null-safe: returns null when no request context is attached.
     */
    public ServletContext getServletContext() {
        return (_requestContext == null) ? null : _requestContext.getServletContext();
    }


    /**
     * Only a null own response triggers the fallback; if the request context is also null, this
     * throws NullPointerException.
     */
    public HttpServletResponse getHttpServletResponse() {
        if (_httpServletResponse != null) {
            return _httpServletResponse;
        } else {
            return _requestContext.getHttpServletResponse();
        }
    }


    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        _httpServletResponse = httpServletResponse;
    }


    /**
     * Any markup set earlier is replaced by what the wrapper captured, so render must run after
     * any manual setMarkupData whose data should be dropped.
     */
    public void render(HttpServletRequest httpServletRequest,
                       HttpServletResponse httpServletResponse, String uri)
            throws ServletException, IOException {
        RequestDispatcher requestDispatcher = httpServletRequest.getRequestDispatcher(uri);

        // Create a response wrapper for the purpose of capturing the output of
        // the servlet
        CustomServletResponseImpl customServletResponse = new CustomServletResponseImpl(httpServletResponse);

        requestDispatcher.include(httpServletRequest, customServletResponse);

        // Capture the rendered data
        setMarkupData(customServletResponse.getData());
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    /**
     * Protected so that subclasses can record the namespace of the parsed SOAP body's root
     * element.
     */
    protected void setNamespaceUri(String namespaceUri) {
        this.namespaceUri = namespaceUri;
    }
}
