/*
 * Stand-in for an application server's request dispatcher implementation. Compile-only: no
 * dispatcher here is of this type.
 */
package weblogic.servlet.internal;

import javax.servlet.RequestDispatcher;

/**
 * The server's own dispatcher, whose filter chain can be switched off.
 */
public abstract class RequestDispatcherImpl implements RequestDispatcher {

    /** Dispatches without running the filters mapped to the target. */
    public abstract void disableFilters();
}
