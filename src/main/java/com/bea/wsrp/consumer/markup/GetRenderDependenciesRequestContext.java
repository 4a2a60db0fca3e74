/*
 * Request context for the getRenderDependencies operation: it reuses all of
 * GetMarkupRequestContext's preparation but binds a GetRenderDependenciesRequest body and declares
 * IGetRenderDependenciesInterceptor as its interceptor type.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.markup.GetRenderDependenciesRequest;
import com.bea.wsrp.consumer.interceptor.IGetRenderDependenciesInterceptor;
import com.bea.wsrp.model.markup.IGetRenderDependenciesRequestContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetRenderDependenciesRequestContext extends GetMarkupRequestContext implements IGetRenderDependenciesRequestContext
{
    public GetRenderDependenciesRequestContext(HttpServletRequest httpRequest, HttpServletResponse httpResponse, ServletContext servletContext)
    {
        // The render-dependencies request object is handed to the base class in place of a markup
        // request body.
        super(httpRequest, httpResponse, servletContext, new GetRenderDependenciesRequest());
    }

    @Override
    protected Class getInterceptorType()
    {
        return IGetRenderDependenciesInterceptor.class;
    }
}
