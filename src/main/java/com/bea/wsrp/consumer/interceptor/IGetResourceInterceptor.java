/*
 * Declares the four getResource callbacks a consumer-side interceptor may supply: before the call,
 * after it, on a non-IO fault and on an IO failure. Each returns a Status value telling whether
 * later interceptors in the chain still run.
 */
package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IGetResourceRequestContext;
import com.bea.wsrp.model.markup.IGetResourceResponseContext;

public interface IGetResourceInterceptor {
    public Status.PreInvoke preInvoke(IGetResourceRequestContext resourceRequestContext);

    public Status.PostInvoke postInvoke(IGetResourceRequestContext resourceRequestContext,
                                        IGetResourceResponseContext resourceResponseContext);

    public Status.OnFault onFault(IGetResourceRequestContext resourceRequestContext,
                                  IGetResourceResponseContext resourceResponseContext, Throwable t);

    public Status.OnIOFailure onIOFailure(IGetResourceRequestContext resourceRequestContext,
                                          IGetResourceResponseContext resourceResponseContext, Throwable t);
}
