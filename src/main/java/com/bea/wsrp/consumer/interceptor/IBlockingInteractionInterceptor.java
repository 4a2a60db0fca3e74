package com.bea.wsrp.consumer.interceptor;

import com.bea.wsrp.model.markup.IBlockingInteractionRequestContext;
import com.bea.wsrp.model.markup.IBlockingInteractionResponseContext;

/**
 * Callbacks around a blocking interaction. preInvoke runs before it, then postInvoke, or onFault
 * or onIOFailure when it fails. When run through Interceptor, each method is found by reflection
 * from its exact name and parameter types. Renaming one or changing a parameter type means it is
 * silently never called. A null return counts as CONTINUE_CHAIN. An exception thrown out of a
 * method is logged and also counts as CONTINUE_CHAIN instead of reaching the caller. One instance
 * is made with its public no-argument constructor at preInvoke and kept in the request context
 * under the interceptor's name. The later callbacks of the same request reuse it, so fields set in
 * preInvoke are still there in postInvoke.
 */
public interface IBlockingInteractionInterceptor {
    /**
     * Implement pre processing for blocking interaction invocations within this method.
     *
     * @param blockingInteractionRequestContext
     *         contains the blocking interaction request being invoked
     *
     * @return PreInvoke.STOP_CHAIN if one of the following is true:
     *         - interceptor handled the blocking interaction request and wishes to stop the chain, i.e. prevent the
     *         blocking interaction from being invoked (it will also ignore the response it returns).
     *         PreInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. i.e. other interceptors in the
     *         chain should be called. The blocking interaction will also be called.
     */
    public Status.PreInvoke preInvoke(IBlockingInteractionRequestContext blockingInteractionRequestContext);

    /**
     * Implement post processing for blocking interaction invocations within this method.
     *
     * @param blockingInteractionRequestContext
     *         contains the blocking interaction request that was invoked
     * @param blockingInteractionResponseContext
     *         contains the blocking interaction response that was returned
     *
     * @return PostInvoke.STOP_CHAIN should be returned if you wish to stop invocation of other interceptors
     *         in the chain.
     *         PostInvoke.CONTINUE_CHAIN indicates the interceptor chain should continue. I.e. other interceptors in the
     *         chain should be called.
     */
    public Status.PostInvoke postInvoke(IBlockingInteractionRequestContext blockingInteractionRequestContext,
                                        IBlockingInteractionResponseContext blockingInteractionResponseContext);

    /**
     * Implement non-IO error processing for blocking interaction invocations within this method.
     *
     * @param blockingInteractionRequestContext
     *         contains the blocking interaction request that was invoked
     * @param blockingInteractionResponseContext
     *         contains the blocking interaction response that was returned. This parameter will be null if the
     *         exception is thrown before the blocking interaction is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnFault.STOP_CHAIN if exception has been handled and further interceptors should not be called.
     *         Status.OnFault.CONTINUE_CHAIN if exception has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnFault onFault(IBlockingInteractionRequestContext blockingInteractionRequestContext,
                                  IBlockingInteractionResponseContext blockingInteractionResponseContext,
                                  Throwable t);

    /**
     * Implement IO error processing for blocking interaction invocations within this method.
     *
     * @param blockingInteractionRequestContext
     *         contains the blocking interaction request that was invoked
     * @param blockingInteractionResponseContext
     *         contains the blocking interaction response that was returned. This parameter will be null if the
     *         exception is thrown before the blocking interaction is actually invoked.
     * @param t
     *         throwable that was caught.
     *
     * @return Status.OnIOFailure.STOP_CHAIN if exception has been handled and further interceptors should not be
     *         called.
     *         Status.OnIOFailure.CONTINUE_CHAIN if IO failure has been handled by this interceptor,
     *         but other interceptors in the chain should be called.
     */
    public Status.OnIOFailure onIOFailure(IBlockingInteractionRequestContext blockingInteractionRequestContext,
                                          IBlockingInteractionResponseContext blockingInteractionResponseContext,
                                          Throwable t);
}
