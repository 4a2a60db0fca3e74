/*
 * Request context for getResource. It extends the getMarkup preparation in three ways: it copies
 * the resource ID, cacheability and state from the incoming HTTP parameters into the resource
 * parameters, attaches multipart uploads, and forwards every non-reserved HTTP parameter as a form
 * parameter. It also acts as the FormSubmitRequestHandler that the upload code calls back for form
 * parameters and upload contexts. Most accessors read the resource parameters without creating
 * them; only setPortletStateChange adds them when absent.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.markup.GetResourceRequest;
import com.bea.wsrp.consumer.interceptor.IGetResourceInterceptor;
import com.bea.wsrp.model.markup.IGetResourceRequestContext;
import com.bea.wsrp.model.markup.IResourceParams;
import com.bea.wsrp.model.markup.IUploadContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetResourceRequestContext extends GetMarkupRequestContext implements IGetResourceRequestContext, FormSubmitRequestHandler
{
    /**
     * Names of HTTP parameters that are not forwarded as form parameters, supplied by the caller.
     */
    private final Set<String> reservedParams;

    public GetResourceRequestContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse, ServletContext servletContext, Set<String> reservedParams)
    {
        super(httpRequest, httpResponse, servletContext, new GetResourceRequest());
        this.reservedParams = reservedParams;
    }

    @Override
    protected Class getInterceptorType()
    {
        return IGetResourceInterceptor.class;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void prepare()
    {
        super.prepare();

        HttpServletRequest httpServletRequest = getHttpServletRequest();
        IResourceParams resourceParams = getResourceRequest().getResourceParams();
        // A missing HTTP parameter yields null, which is stored as is.
        resourceParams.setResourceID(httpServletRequest.getParameter("wsrp-resourceID"));
        resourceParams.setResourceCacheability(httpServletRequest.getParameter("wsrp-resourceCacheability"));
        resourceParams.setResourceState(httpServletRequest.getParameter("wsrp-resourceState"));

        String contentType = getHttpServletRequest().getContentType();
        // Multipart bodies are turned into upload contexts only for non-local requests; local
        // requests and other content types skip this step.
        if (contentType != null && contentType.startsWith("multipart/form-data") && !isLocal())
        {
            try
            {
                BlockingInteractionService.addUploadContexts(this, getServletContext(), httpServletRequest, httpServletRequest.getInputStream());
            }
            catch (IOException e)
            {
                // An upload read failure is printed and preparation continues, so the request goes
                // out without those uploads.
                e.printStackTrace();
            }
        }

        // Runs after the upload step and forwards each parameter with all its values. The
        // wsrp-resource parameters read above are forwarded too unless they are in reservedParams.
        // For example, a query a=1&a=2 becomes one form parameter a with values 1 and 2.
        for (Object entryO : httpServletRequest.getParameterMap().entrySet())
        {
            Map.Entry entry = (Map.Entry) entryO;
            String name = (String) entry.getKey();
            if (!reservedParams.contains(name))
            {
                addFormParameter(name, (String[]) entry.getValue());
            }
        }
    }

    private GetResourceRequest getResourceRequest()
    {
        return (GetResourceRequest) getRequestObj();
    }

    public void addFormParameter(String name, String value)
    {
        // A single value is wrapped in a one-element array so both overloads share one path.
        addFormParameter(name, new String[] { value });
    }

    public void addFormParameter(String name, String[] values)
    {
        getResourceRequest().getResourceParams().addFormParam(name, values);
    }

    public IUploadContext addUploadContext()
    {
        return getResourceRequest().getResourceParams().addUploadContext();
    }

    public void setPortletStateChange(PortletStateChange stateChange)
    {
        GetResourceRequest resourceRequest = getResourceRequest();
        // Creates the resource parameters when absent, unlike the other accessors, so setting a
        // state change never hits a null.
        IResourceParams resourceParams = resourceRequest.getResourceParams() == null ? resourceRequest.addResourceParams() : resourceRequest.getResourceParams();
        resourceParams.setPortletStateChange(stateChange);
    }

    public PortletStateChange getPortletStateChange()
    {
        // Reads without creating the resource parameters, unlike the setter above.
        return getResourceRequest().getResourceParams().getPortletStateChange();
    }
}
