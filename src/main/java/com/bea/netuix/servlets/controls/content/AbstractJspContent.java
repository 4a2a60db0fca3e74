package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.window.AbstractWindowChild;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base class for NetUIX controls that represent content files such as JSPs.
 * AbstractJspContent extends {@link AbstractWindowChild}.
 *
 */
public abstract class AbstractJspContent
    extends AbstractWindowChild {

    /**
     * The formatter used for exceptions in log messages.
     */
    protected static final INetUIxExceptionTextFormatter formatter =
        NetUIxExceptionTextFormatterFactory.getFormatter();

    /**
     * The URI of the JSP or other content file to render.
     */
    private String contentUri;

    /** The prefix for the uniqueId of any of its children */
    private static final String UNIQUEID_PREFIX = "RC_";

    /**
     * Creates an instance for a JSP.
     */
    public AbstractJspContent() {
        super();
    }

    /**
     * @see AbstractWindowChild#getUniqueIdPrefix()
     */
    @Override
    public String getUniqueIdPrefix() {
        // Unique ids of this content's children start with "RC_".
        return UNIQUEID_PREFIX;
    }

    /**
     * Returns the URI to forward to.
     *
     * @return The URI to forward to.
     */
    public String getContentUri() {
        return contentUri;
    }

    /**
     * Sets the URI to forward to.
     *
     * @param contentUri The URI to forward to.
     */
    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    /**
     * Stores an exception that occurred during processing.
     */
    private Throwable errorInProcessing;

    public Throwable getErrorInProcessing() {
        return errorInProcessing;
    }

    /**
     * A later call replaces any error stored earlier.
     */
    public void setErrorInProcessing(Throwable errorInProcessing) {
        this.errorInProcessing = errorInProcessing;
    }

    /**
     *
     * @see AbstractWindowChild#getRequest()
     */
    @Override
    protected HttpServletRequest getRequest() {
        // Goes through the overridable two-argument getRequest, so a subclass can substitute
        // another request.
        UIContext uiContext = getContext();
        ServletContext servletContext = uiContext.getServletContext();
        return getRequest(uiContext.getServletRequest(), servletContext);
    }

    /**
     * @see AbstractWindowChild#getResponse(HttpServletRequest)
     */
    @Override
    protected HttpServletResponse getResponse(HttpServletRequest request) {
        UIContext uiContext = getContext();
        // Goes through the overridable two-argument getResponse, so a subclass can substitute
        // another response.
        return getResponse(uiContext.getServletResponse(), request);
    }

    /**
     * @see AbstractWindowChild#getSourceUri()
     */
    @Override
    protected String getSourceUri() {
        // The content URI doubles as the source URI.
        return getContentUri();
    }

    /**
     * Returns the request; by default the real request.
     */
    protected HttpServletRequest getRequest(HttpServletRequest realRequest, ServletContext servletContext) {
        // Subclasses override this to substitute the request. The default returns the given one
        // unchanged.
        return realRequest;
    }

    /**
     * Returns the request as given by {@link #getRequest(HttpServletRequest, ServletContext)}.
     */
    protected HttpServletRequest getUpdatedRequest(HttpServletRequest realRequest, ServletContext servletContext) {
        // Delegates to getRequest, so an override there also changes what this returns.
        return getRequest(realRequest, servletContext);
    }

    /**
     * Returns the response; by default the real response.
     */
    protected HttpServletResponse getResponse(
        HttpServletResponse realResponse,
        HttpServletRequest request) {
        // Subclasses override this to substitute the response. The default returns the given one
        // unchanged.
        return realResponse;
    }

    /**
     * Returns the response as given by {@link #getResponse(HttpServletResponse, HttpServletRequest)}.
     */
    protected HttpServletResponse getUpdatedResponse(
        HttpServletResponse realResponse,
        HttpServletRequest request) {
        // Delegates to getResponse, so an override there also changes what this returns.
        return getResponse(realResponse, request);
    }
}
