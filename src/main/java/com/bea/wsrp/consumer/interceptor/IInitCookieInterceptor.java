/*
 * Declares the four initCookie callbacks: preInvoke with the request context, postInvoke with
 * request and response contexts, and onFault and onIOFailure with both contexts plus the caught
 * Throwable. Each result is a Status value for whether the chain continues.
 */
package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IInitCookieRequestContext;
import com.bea.wsrp.model.markup.IInitCookieResponseContext;

public interface IInitCookieInterceptor {
    public Status.PreInvoke preInvoke(IInitCookieRequestContext initCookieRequestContext);

    public Status.PostInvoke postInvoke(IInitCookieRequestContext initCookieRequestContext,
                                        IInitCookieResponseContext initCookieResponseContext);

    public Status.OnFault onFault(IInitCookieRequestContext initCookieRequestContext,
                                  IInitCookieResponseContext initCookieResponseContext, Throwable t);

    public Status.OnIOFailure onIOFailure(IInitCookieRequestContext initCookieRequestContext,
                                          IInitCookieResponseContext initCookieResponseContext, Throwable t);
}
