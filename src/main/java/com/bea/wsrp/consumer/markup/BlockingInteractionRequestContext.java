/*
 * Request context for a blocking interaction: it builds a PerformBlockingInteractionRequest and,
 * during construction, copies each HTTP request parameter outside a reserved set into the
 * interaction parameters as form parameters. Getters tolerate missing interaction parameters and
 * return defaults without creating them. Setters go through getInteractionParams, which creates
 * them on first use. Uploaded data is fetched lazily from the servlet request's input stream. The
 * upload and forced-markup flags are only stored here for other code to consult.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.markup.PerformBlockingInteractionRequest;
import com.bea.wsrp.consumer.interceptor.IBlockingInteractionInterceptor;
import com.bea.wsrp.ext.holders.InteractionRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IBlockingInteractionRequestContext;
import com.bea.wsrp.model.markup.IInteractionParams;
import com.bea.wsrp.model.markup.IUploadContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BlockingInteractionRequestContext
    extends GetMarkupRequestContext
    implements IBlockingInteractionRequestContext, FormSubmitRequestHandler {

    private boolean readUploadOn;
    private boolean streamUploadOn;
    private boolean forceGetMarkupCallOn;

    private InputStream inputStream;


    public BlockingInteractionRequestContext(HttpServletRequest httpRequest,
                                             HttpServletResponse httpResponse,
                                             ServletContext servletContext) {
        // Uses an empty reserved set, so every request parameter is copied.
        this(httpRequest, httpResponse, servletContext, Collections.emptySet());
    }

    public BlockingInteractionRequestContext(
        HttpServletRequest httpRequest, HttpServletResponse httpResponse,
        ServletContext servletContext, Set reservedParams) {
        // The loop below reads from the HTTP request, so the request must be non-null. Interaction
        // params are created only if at least one non-reserved parameter exists.
        super(httpRequest, httpResponse, servletContext, new PerformBlockingInteractionRequest());
        String[] values;
        for (Iterator i = getHttpServletRequest().getParameterMap().keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            // Example: for a=1&a=2&b=3 with reserved set {"b"}, only a is added, with values
            // {"1","2"}.
            if (!reservedParams.contains(name)) {
                values = getHttpServletRequest().getParameterValues(name);
                getInteractionParams().addFormParameter(name, values);
            }
        }
    }


    public Object getInteractionRequestState() {
        // Returns null when no interaction params exist yet; reading never creates them.
        return getRequestObj().getInteractionParams() == null ? null : getRequestObj().getInteractionParams().getInteractionRequestState();
    }


    public void setInteractionRequestState(XmlPayload xmlPayload) {
        getInteractionParams().setInteractionRequestState(xmlPayload);
    }

    public void setInteractionRequestState(InteractionRequestState interactionRequestState) {
        getInteractionParams().setInteractionRequestState(interactionRequestState);
    }


    /**
     * Casts to Serializable, so a non-serializable argument throws ClassCastException.
     */
    public void setInteractionRequestState(Object obj) {
        getInteractionParams().setInteractionRequestState((Serializable) obj);
    }


    public PortletStateChange getPortletStateChange() {
        // Defaults to PortletStateChange.readOnly when no interaction params exist.
        return getRequestObj().getInteractionParams() == null ? PortletStateChange.readOnly : getRequestObj().getInteractionParams().getPortletStateChange();
    }

    public void setPortletStateChange(PortletStateChange stateChange) {
        getInteractionParams().setPortletStateChange(stateChange);
    }

    public String getInteractionState() {
        return getRequestObj().getInteractionParams() == null ? null : getRequestObj().getInteractionParams().getInteractionState();
    }


    public void setInteractionState(String interactionState) {
        getInteractionParams().setInteractionState(interactionState);
    }


    public Map<String, String[]> getFormParameters() {
        // When no interaction params exist, returns a new empty map; entries put into it never
        // reach the request object.
        return getRequestObj().getInteractionParams() == null ? new HashMap<String, String[]>(0)
            : getRequestObj().getInteractionParams().getFormParameters();
    }


    public void addFormParameter(String name, String value) {
        getInteractionParams().addFormParameter(name, value);
    }


    public void addFormParameter(String name, String[] values) {
        getInteractionParams().addFormParameter(name, values);
    }


    public void setFormParameter(String name, String[] values) {
        getInteractionParams().setFormParameter(name, values);
    }


    /**
     * The first call caches the servlet request's input stream, unless a stream was already given
     * through setUploadedData. Later calls return that same stream.
     */
    public InputStream getUploadedData()
        throws IOException {
        if (inputStream == null) {
            inputStream = getHttpServletRequest().getInputStream();
        }
        return inputStream;
    }


    public void setUploadedData(InputStream inputStream) {
        this.inputStream = inputStream;
    }


    public boolean isStreamUploadOn() {
        return streamUploadOn;
    }


    public void setStreamUploadOn(boolean streamUploadOn) {
        this.streamUploadOn = streamUploadOn;
    }


    public boolean isReadUploadOn() {
        return readUploadOn;
    }


    public void setReadUploadOn(boolean value) {
        readUploadOn = value;
    }

    /**
     * Becomes true once getUploadedData has run or setUploadedData received a non-null stream.
     */
    protected boolean isUploadedDataAccessed() {
        return inputStream != null;
    }

    public boolean shouldForceGetMarkupCall() {
        return forceGetMarkupCallOn;
    }

    public void forceGetMarkupCall(boolean forceGetMarkupCallOn) {
        this.forceGetMarkupCallOn = forceGetMarkupCallOn;
    }

    private IInteractionParams getInteractionParams() {
        // Creates the interaction params on first write, so setters never fail on a request that
        // carried no form parameters.
        return getRequestObj().getInteractionParams() == null ? getRequestObj().addInteractionParams() : getRequestObj().getInteractionParams();
    }

    /**
     * The cast holds because the constructor passes a PerformBlockingInteractionRequest to super.
     * Passing another type through setRequestObj would make every accessor here throw
     * ClassCastException.
     */
    protected PerformBlockingInteractionRequest getRequestObj() {
        return (PerformBlockingInteractionRequest) super.getRequestObj();
    }

    protected Class getInterceptorType() {
        return IBlockingInteractionInterceptor.class;
    }

    public IUploadContext addUploadContext() {
        // Unlike the setters, this does not create interaction params. It throws
        // NullPointerException if none exist yet, for example when the request had no non-reserved
        // parameters and no setter has run.
        return getRequestObj().getInteractionParams().addUploadContext();
    }
}
