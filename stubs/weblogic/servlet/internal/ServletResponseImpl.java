/*
 * Stand-in for an application server's servlet response implementation. Compile-only: no
 * response here is of this type.
 */
package weblogic.servlet.internal;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's own response.
 */
public abstract class ServletResponseImpl implements HttpServletResponse {

    /** The response's output stream, handed out without the writer/stream exclusivity check. */
    public abstract ServletOutputStream getOutputStreamNoCheck();
}
