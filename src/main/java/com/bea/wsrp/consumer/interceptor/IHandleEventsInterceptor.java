package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IHandleEventsRequestContext;
import com.bea.wsrp.model.markup.IHandleEventsResponseContext;

/**
 * Callbacks around handleEvents. When run through Interceptor, methods are bound by reflection on
 * their exact names and parameter types, so a signature change makes a callback silently unused. A
 * null result or an exception escaping a callback both count as CONTINUE_CHAIN; the exception is
 * logged, not rethrown. One instance per request is made with the public no-argument constructor
 * at preInvoke. The later callbacks of that request share it, which lets fields hold state between
 * them.
 */
public interface IHandleEventsInterceptor {
    /**
     * Implement pre processing for handleEvents invocations within this method.
     *
     * @param handleEventsRequestContext
     *         contains the handleEvents request being invoked
     *
     * @return PreInvoke.STOP_CHAIN if one of the following is true:
     *         - interceptor handled the handleEvents request and wishes to stop the chain, i.e. prevent handleEvents
     *         from being invoked (it will also ignore the response it returns).
     *         PreInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. i.e. other interceptors in the
     *         chain should be called. handleEvents will also be called.
     */
    public Status.PreInvoke preInvoke(IHandleEventsRequestContext handleEventsRequestContext);

    /**
     * Implement post processing for handleEvents invocations within this method.
     *
     * @param handleEventsRequestContext
     *         contains the handleEvents request that was invoked
     * @param handleEventsResponseContext
     *         contains the handleEvents response that was returned
     *
     * @return PostInvoke.STOP_CHAIN should be returned if you wish to stop invocation of other interceptors
     *         in the chain.
     *         PostInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. I.e. other interceptors in the
     *         chain should be called.
     */
    public Status.PostInvoke postInvoke(IHandleEventsRequestContext handleEventsRequestContext,
                                        IHandleEventsResponseContext handleEventsResponseContext);

    /**
     * Implement non-IO error processing for handleEvents invocations within this method.
     *
     * @param handleEventsRequestContext
     *         contains the handleEvents request that was invoked
     * @param handleEventsResponseContext
     *         contains the handleEvents response that was returned. This parameter will be null if the
     *         exception is thrown before handleEvents is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnFault.STOP_CHAIN if exception has been handled and further interceptors should not be called.
     *         Status.OnFault.CONTINUE_CHAIN if exception has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnFault onFault(IHandleEventsRequestContext handleEventsRequestContext,
                                  IHandleEventsResponseContext handleEventsResponseContext, Throwable t);

    /**
     * Implement IO error processing for handleEvents invocations within this method.
     *
     * @param handleEventsRequestContext
     *         contains the handleEvents request that was invoked
     * @param handleEventsResponseContext
     *         contains the handleEvents response that was returned. This parameter will be null if the
     *         exception is thrown before handleEvents is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnIOFailure.STOP_CHAIN if exception has been handled and further interceptors should not be
     *         called.
     *         Status.OnIOFailure.CONTINUE_CHAIN if IO failure has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnIOFailure onIOFailure(IHandleEventsRequestContext handleEventsRequestContext,
                                          IHandleEventsResponseContext handleEventsResponseContext, Throwable t);
}
