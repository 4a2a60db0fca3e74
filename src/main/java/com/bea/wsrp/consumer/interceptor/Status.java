package com.bea.wsrp.consumer.interceptor;

/**
 * Results that interceptors return to InterceptorManager, one enum per chain phase.
 */
public interface Status
{
    /**
     * Both abort values stop the pre-invoke loop and are returned to the caller.
     */
    public enum PreInvoke
    {
        CONTINUE_CHAIN,
        ABORT_CHAIN,
        SKIP_REQUEST_ABORT_CHAIN
    }

    /**
     * Only ABORT_CHAIN stops the reverse post-invoke loop.
     */
    public enum PostInvoke
    {
        CONTINUE_CHAIN,
        ABORT_CHAIN
    }

    public enum OnFault
    {
        CONTINUE_CHAIN,
        ABORT_CHAIN,
        RETRY,
      // if an interceptor has dealt with the exception itself thus implicitly
      // concluding the chain of responsibility.
        HANDLED
    }

    public enum OnIOFailure
    {
        CONTINUE_CHAIN,
        ABORT_CHAIN,
        RETRY,
      // if an interceptor has dealt with the exception itself thus implicitly
      // concluding the chain of responsibility.
        HANDLED
    }
}
