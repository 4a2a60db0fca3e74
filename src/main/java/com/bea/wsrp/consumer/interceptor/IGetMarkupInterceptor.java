package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IGetMarkupRequestContext;
import com.bea.wsrp.model.markup.IGetMarkupResponseContext;

/**
 * Callbacks around getMarkup. When run through Interceptor, the methods are matched by reflection
 * on exact name and parameter types, so a changed signature is skipped without error. A null
 * return or a thrown exception is treated as CONTINUE_CHAIN, and the exception is only logged. The
 * instance created for preInvoke through the public no-argument constructor is stored per request
 * and reused by the later callbacks of that request. State kept in fields therefore carries from
 * preInvoke to postInvoke.
 */
public interface IGetMarkupInterceptor {
    /**
     * Implement pre processing for getMarkup invocations within this method.
     *
     * @param getMarkupContext
     *         contains the getMarkup request being invoked
     *
     * @return PreInvoke.STOP_CHAIN if one of the following is true:
     *         - interceptor handled the getMarkup request and wishes to stop the chain, i.e. prevent getMarkup from
     *         being invoked (it will also ignore the response it returns).
     *         PreInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. i.e. other interceptors in the
     *         chain should be called. getMarkup will also be called.
     */
    public Status.PreInvoke preInvoke(IGetMarkupRequestContext getMarkupContext);

    /**
     * Implement post processing for getMarkup invocations within this method.
     *
     * @param getMarkupRequestContext
     *         contains the getMarkup request that was invoked
     * @param getMarkupResponseContext
     *         contains the getMarkup response that was returned
     *
     * @return PostInvoke.STOP_CHAIN should be returned if you wish to stop invocation of other interceptors
     *         in the chain.
     *         PostInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. I.e. other interceptors in the
     *         chain should be called.
     */
    public Status.PostInvoke postInvoke(IGetMarkupRequestContext getMarkupRequestContext,
                                        IGetMarkupResponseContext getMarkupResponseContext);

    /**
     * Implement non-IO error processing for getMarkup invocations within this method.
     *
     * @param getMarkupRequestContext
     *         contains the getMarkup request that was invoked
     * @param getMarkupResponseContext
     *         contains the getMarkup response that was returned. This parameter will be null if the
     *         exception is thrown before getMarkup is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnFault.STOP_CHAIN if exception has been handled and further interceptors should not be called.
     *         Status.OnFault.CONTINUE_CHAIN if exception has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnFault onFault(IGetMarkupRequestContext getMarkupRequestContext,
                                  IGetMarkupResponseContext getMarkupResponseContext, Throwable t);

    /**
     * Implement IO error processing for getMarkup invocations within this method.
     *
     * @param getMarkupRequestContext
     *         contains the getMarkup request that was invoked
     * @param getMarkupResponseContext
     *         contains the getMarkup response that was returned. This parameter will be null if the
     *         exception is thrown before getMarkup is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnIOFailure.STOP_CHAIN if exception has been handled and further interceptors should not be
     *         called.
     *         Status.OnIOFailure.CONTINUE_CHAIN if IO failure has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnIOFailure onIOFailure(IGetMarkupRequestContext getMarkupRequestContext,
                                          IGetMarkupResponseContext getMarkupResponseContext, Throwable t);
}
