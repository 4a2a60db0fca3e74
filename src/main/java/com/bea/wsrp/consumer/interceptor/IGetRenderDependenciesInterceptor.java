package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IGetRenderDependenciesRequestContext;
import com.bea.wsrp.model.markup.IGetRenderDependenciesResponseContext;

/**
 * Callbacks around getRenderDependencies. When run through Interceptor, each method is located by
 * reflection using its exact name and parameter types. A renamed method or a changed parameter
 * type is never called and raises no error. Returning null has the same effect as CONTINUE_CHAIN.
 * An exception thrown from a callback is logged and likewise treated as CONTINUE_CHAIN, so it
 * never reaches the code that started the chain. The instance is built with the public no-argument
 * constructor when preInvoke runs and is stored in the request context. postInvoke, onFault and
 * onIOFailure for that same request use the same object, so they can read fields written in
 * preInvoke.
 */
public interface IGetRenderDependenciesInterceptor {
    /**
     * Implement pre processing for getRenderDependencies invocations within this method.
     *
     * @param renderDependenciesRequestContext
     *         contains the getRenderDependencies request being invoked
     *
     * @return PreInvoke.STOP_CHAIN if one of the following is true:
     *         - interceptor handled the getRenderDependencies request and wishes to stop the chain, i.e. prevent
     *         getRenderDependencies from being invoked
     *         PreInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. i.e. other interceptors in the
     *         chain should be called. getRenderDependencies will also be called.
     */
    public Status.PreInvoke preInvoke(IGetRenderDependenciesRequestContext renderDependenciesRequestContext);

    /**
     * Implement post processing for getRenderDependencies invocations within this method.
     *
     * @param renderDependenciesRequestContext
     *         contains the getRenderDependencies request that was invoked
     * @param renderDependenciesResponseContext
     *         contains the getRenderDependencies response that was returned
     *
     * @return PostInvoke.STOP_CHAIN should be returned if you wish to stop invocation of other interceptors
     *         in the chain.
     *         PostInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. I.e. other interceptors in the
     *         chain should be called.
     */
    public Status.PostInvoke postInvoke(IGetRenderDependenciesRequestContext renderDependenciesRequestContext,
                                        IGetRenderDependenciesResponseContext renderDependenciesResponseContext);

    /**
     * Implement non-IO error processing for getRenderDependencies invocations within this method.
     *
     * @param renderDependenciesRequestContext
     *         contains the getRenderDependencies request that was invoked
     * @param renderDependenciesResponseContext
     *         contains the getRenderDependencies response that was returned. This parameter will be null if the
     *         exception is thrown before getRenderDependencies is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnFault.STOP_CHAIN if exception has been handled and further interceptors should not be called.
     *         Status.OnFault.CONTINUE_CHAIN if exception has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnFault onFault(IGetRenderDependenciesRequestContext renderDependenciesRequestContext,
                                  IGetRenderDependenciesResponseContext renderDependenciesResponseContext,
                                  Throwable t);

    /**
     * Implement IO error processing for getRenderDependencies invocations within this method.
     *
     * @param renderDependenciesRequestContext
     *         contains the getRenderDependencies request that was invoked
     * @param renderDependenciesResponseContext
     *         contains the getRenderDependencies response that was returned. This parameter will be null if the
     *         exception is thrown before getRenderDependencies is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnIOFailure.STOP_CHAIN if exception has been handled and further interceptors should not be
     *         called.
     *         Status.OnIOFailure.CONTINUE_CHAIN if IO failure has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnIOFailure onIOFailure(IGetRenderDependenciesRequestContext renderDependenciesRequestContext,
                                          IGetRenderDependenciesResponseContext renderDependenciesResponseContext,
                                          Throwable t);
}
