/*
 * Stand-in for the interceptor chain of a web framework's page flow runtime.
 */
package org.apache.beehive.netui.pageflow.interceptor;

import java.util.List;

/**
 * The interceptors still to run at one point of an action. Each interceptor calls
 * {@link #continueChain} to let the next one run; one that does not call it ends the chain there.
 */
public abstract class InterceptorChain {
    private final List<?> interceptors;
    private int next;
    private boolean complete;

    protected InterceptorChain(List<?> interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Runs the next interceptor; past the last one, marks the chain complete.
     *
     * @return what the next interceptor's step gave back, or null
     */
    public Object continueChain() throws InterceptorException {
        if (next < interceptors.size()) {
            return invoke(interceptors.get(next++));
        }
        complete = true;
        return null;
    }

    /** Whether every interceptor let the chain go on to its end. */
    public boolean isComplete() {
        return complete;
    }

    /** Runs this chain's step of one interceptor, which is given this chain. */
    protected abstract Object invoke(Object interceptor) throws InterceptorException;
}
