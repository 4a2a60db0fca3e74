/*
 * Renders a block of debug output for the page. When a content URI is set, that resource is
 * included and receives the text through a request attribute. If the include fails, the skeleton's
 * error page is included instead, and if that also fails an inline stack trace is written. Without
 * a content URI, the text is written directly as a heading, boxed in a bordered table unless the
 * table property has been set.
 */
package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.util.ConfigUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Renders debug text, either directly or by including a content URI. */
public class Debug extends NetUIxControl {

    /**
     * Request attribute under which the included content URI finds the DebugInfo carrying this
     * control's text; it exists only while the include runs.
     */
    private static final String DEBUG_INFO_KEY = "wlpDebugInfo";

    private static final String DEFAULT_ERR_URI = "error.jsp";

    private String contentUri;
    private String text;
    private String table;

    public Debug() {}

    /**
     * Renders the Debug component.
     *
     * @see com.bea.netuix.nf.UIControl#beginRender(Writer)
     */
    public boolean beginRender(Writer out) throws IOException {
        if (contentUri != null) {
            UIContext context = this.getContext();
            HttpServletRequest request = context.getServletRequest();
            HttpServletResponse response = context.getServletResponse();
            RequestDispatcher rd = request.getRequestDispatcher(contentUri);
            // A null dispatcher means nothing at all is written for this control.
            if (rd != null) {
                try {
                    DebugInfo debugInfo = new DebugInfo();
                    debugInfo.setText(text);
                    request.setAttribute(DEBUG_INFO_KEY, debugInfo);
                    rd.include(request, response);
                } catch (Throwable t1) {

                    // Set the error cause
                    request.setAttribute("portlet.error.cause", t1);
                    // Set the source URI
                    request.setAttribute("portlet.error.source.uri", contentUri);

                    // Error cause and source URI are set as request attributes first, so the error
                    // page, resolved against the current look-and-feel skeleton path, can report
                    // them.
                    String errUri = ConfigUtil.combinePaths(LookAndFeel.getCurrentSkeletonPath(context), DEFAULT_ERR_URI);
                    rd = request.getRequestDispatcher(errUri);
                    try {
                        rd.include(request, response);
                    } catch (Throwable t2) {
                        // Last resort when even the error page fails: a visible marker, with the
                        // stack trace hidden inside an HTML comment.
                        PrintWriter pw = new PrintWriter(out);
                        pw.println("ERROR: see comments for cause.");
                        pw.println("<!--");
                        t2.printStackTrace(new PrintWriter(out));
                        pw.println("-->");
                    }
                } finally {
                    // Removed in finally so the attribute does not linger for later includes in
                    // the same request, whether the include succeeded or not.
                    request.removeAttribute(DEBUG_INFO_KEY);
                }

            }
        } else {
            // Only whether table is null matters: any non-null value suppresses the wrapping table
            // cell around the heading.
            if (table == null) {
                out.write("<table border='1'><tr><td>");
            }
            out.write("<H1>");
            out.write(text);
            out.write("</H1>");
            if (table == null) {
                out.write("</td></tr></table>");
            }

        }
        return true;
    }

    /** @return the contentUri */
    public String getContentUri() {
        return contentUri;
    }

    /** @param contentUri the contentUri to set */
    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    /** @return the text */
    public String getText() {
        return text;
    }

    /** @param text the text to set */
    public void setText(String text) {
        this.text = text;
    }

    /** @return the table */
    @Deprecated
    public String getTable() {
        return table;
    }

    /** @param table the table to set */
    @Deprecated
    public void setTable(String table) {
        this.table = table;
    }
}
