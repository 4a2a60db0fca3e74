/*
 * Stands in for the portal's HTTP response while a portlet includes a servlet or JSP. In a render,
 * writes go to the RenderResponseImpl's writer or stream, so the included output joins the portlet
 * markup and follows its rule that only one of the two can be used. In an action, output goes to a
 * private buffer that is not passed on. Calls that would set status, headers, cookies, content
 * metadata or a redirect do nothing. Getters report the render's values, or fixed defaults during
 * an action.
 */
package com.bea.portlet.container;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The portal's HTTP response as a servlet or JSP included by a portlet sees it: what it writes
 * goes into the portlet's markup (into nothing during an action), and headers, status, content
 * type and redirects are ignored, as for any included resource.
 */
class ServletResponseAdapter extends HttpServletResponseWrapper {

    /**
     * Null when the wrapped portlet response is not a render response, which selects action
     * behaviour throughout.
     */
    private final RenderResponseImpl render;
    /**
     * Collects output written during an action; nothing in this class reads it back.
     */
    private final ByteArrayOutputStream discarded = new ByteArrayOutputStream();
    private PrintWriter writer;
    private ServletOutputStream outputStream;

    ServletResponseAdapter(PortletResponseImpl response) {
        super(response.getHttpServletResponse());
        this.render = (response instanceof RenderResponseImpl) ? (RenderResponseImpl) response : null;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (render != null) {
            // Returns the render's own writer, which throws IllegalStateException if the portlet
            // stream has already been taken.
            return render.getWriter();
        }
        if (writer == null) {
            // Built once and encoded as UTF-8, matching what getCharacterEncoding reports during
            // an action.
            writer = new PrintWriter(new OutputStreamWriter(discarded, "UTF-8"));
        }
        return writer;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            // The target is fixed on the first call; in a render this throws if the writer has
            // already been taken.
            final OutputStream out = (render != null) ? render.getPortletOutputStream() : discarded;
            outputStream = new ServletOutputStream() {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Forwards the whole range in one call instead of byte by byte.
                    out.write(b, off, len);
                }

                @Override
                public boolean isReady() {
                    // Writes go to memory and never block, so the stream is always ready.
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener listener) {
                    throw new IllegalStateException("not an asynchronous response");
                }
            };
        }
        return outputStream;
    }

    @Override
    public String getCharacterEncoding() {
        // UTF-8 during an action, matching the encoding of the discard writer.
        return (render != null) ? render.getCharacterEncoding() : "UTF-8";
    }

    @Override
    public String getContentType() {
        return (render != null) ? render.getContentType() : null;
    }

    @Override
    public Locale getLocale() {
        // Locale.getDefault is the JVM's default locale.
        return (render != null) ? render.getLocale() : Locale.getDefault();
    }

    @Override
    public void setContentType(String type) {
    }

    @Override
    public void setCharacterEncoding(String charset) {
    }

    @Override
    public void setContentLength(int len) {
    }

    @Override
    public void setContentLengthLong(long len) {
    }

    @Override
    public void setLocale(Locale loc) {
    }

    @Override
    public void setBufferSize(int size) {
    }

    @Override
    public int getBufferSize() {
        // During an action there is no buffer to report, so the result is 0.
        return (render != null) ? render.getBufferSize() : 0;
    }

    @Override
    public void flushBuffer() throws IOException {
        // During an action this does nothing.
        if (render != null) {
            render.flushBuffer();
        }
    }

    @Override
    public void resetBuffer() {
        if (render != null) {
            render.resetBuffer();
        }
    }

    @Override
    public void reset() {
        // Only the body is cleared; headers and status were never recorded.
        resetBuffer();
    }

    @Override
    public boolean isCommitted() {
        // Always false, as in the render response.
        return false;
    }

    @Override
    public void addCookie(Cookie cookie) {
    }

    @Override
    public void setHeader(String name, String value) {
    }

    @Override
    public void addHeader(String name, String value) {
    }

    @Override
    public void setDateHeader(String name, long date) {
    }

    @Override
    public void addDateHeader(String name, long date) {
    }

    @Override
    public void setIntHeader(String name, int value) {
    }

    @Override
    public void addIntHeader(String name, int value) {
    }

    @Override
    public void setStatus(int sc) {
    }

    @Override
    public void sendError(int sc) {
    }

    @Override
    public void sendError(int sc, String msg) {
    }

    @Override
    public void sendRedirect(String location) {
    }
}
