/*
 * Stand-in for an application server's wrapper around a nested (included) response.
 * Compile-only: no response here is of this type.
 */
package weblogic.servlet.internal;

import javax.servlet.ServletResponse;

/**
 * A response that stands for another one.
 */
public interface NestedServletResponse {

    /** The response this one wraps. */
    ServletResponse getDelegate();
}
