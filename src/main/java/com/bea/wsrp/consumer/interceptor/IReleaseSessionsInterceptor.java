/*
 * Declares the releaseSessions callbacks in the same pattern as the other interceptor interfaces:
 * a request-only preInvoke, a request-and-response postInvoke, and two error hooks that also get
 * the Throwable. Their names and parameter counts match what Interceptor looks up by reflection.
 */
package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IReleaseSessionsRequestContext;
import com.bea.wsrp.model.markup.IReleaseSessionsResponseContext;

public interface IReleaseSessionsInterceptor {
    public Status.PreInvoke preInvoke(IReleaseSessionsRequestContext releaseSessionsRequestContext);

    public Status.PostInvoke postInvoke(IReleaseSessionsRequestContext releaseSessionsRequestContext,
                                        IReleaseSessionsResponseContext releaseSessionsResponseContext);

    public Status.OnFault onFault(IReleaseSessionsRequestContext releaseSessionsRequestContext,
                                  IReleaseSessionsResponseContext releaseSessionsResponseContext,
                                  Throwable t);

    public Status.OnIOFailure onIOFailure(IReleaseSessionsRequestContext releaseSessionsRequestContext,
                                          IReleaseSessionsResponseContext releaseSessionsResponseContext,
                                          Throwable t);
}
