/*
 * Stand-in for an application server's servlet output stream implementation. Compile-only: no
 * stream here is of this type.
 */
package weblogic.servlet.internal;

import javax.servlet.ServletOutputStream;

/**
 * The server's own response stream.
 */
public abstract class ServletOutputStreamImpl extends ServletOutputStream {

    /** When true, closing the response finishes the stream instead of only flushing it. */
    public abstract void setDoFinish(boolean doFinish);
}
