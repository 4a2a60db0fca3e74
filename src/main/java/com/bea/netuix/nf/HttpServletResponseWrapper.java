package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.UrlUtilities;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Response wrapper that strips XML &amp; amp entities from redirect locations and writes
 * character output through the wrapped response's output stream.
 */
public class HttpServletResponseWrapper extends javax.servlet.http.HttpServletResponseWrapper {
    private static final Debug debug = Debug.getInstance(HttpServletResponseWrapper.class);

    /**
     * Created lazily on the first getWriter call and reused for later calls.
     */
    private PrintWriter printWriter;
    /**
     * Constructs a HttpServletResponseWrapper.
     * @param response the response to wrap
     */
    public HttpServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /**
     * Sends a temporary redirect response to the client using the specified redirect location URL.
     * @param location the redirect location URL
     * @throws IOException if the wrapped response object throws one
     */
    @Override
    public void sendRedirect(String location) throws IOException {
        // Amp entities are stripped before redirecting, so an XML-escaped location is sent as a
        // plain URL.
        String url = UrlUtilities.stripAmpEntity(location);
        super.sendRedirect(url);
    }

    /**
     * Returns a PrintWriter object that can send character text to the client
     * @return the PrintWriter
     * @throws IOException if getting the PrintWriter raises one
     */
    public PrintWriter getWriter() throws IOException {
        if (printWriter == null) {
            try {
                // The writer is built over the wrapped output stream and charset, so character
                // output and byte output share one stream.
                CustomOutputStreamWriter writer = new CustomOutputStreamWriter(super.getResponse().getOutputStream(), super.getResponse().getCharacterEncoding());
                printWriter = new PrintWriter(writer);
            } catch (IllegalStateException ise) {
                if (debug.ON) {
                    debug.out("Received IllegalStateException calling getOutputStream. Please avoid calling getWriter.");
                    debug.out(ise);
                }
                // Rethrown: printWriter stays null, and the next call tries again. IOException is
                // rethrown as well.
                NetUIxLoggerFactory.getLogger().errorCreatingObjectOutputStream(ise);
                throw ise;
            } catch (IOException ie) {
                NetUIxLoggerFactory.getLogger().errorCreatingObjectOutputStream(ie);
                throw ie;
            }
        }
        return printWriter;
    }
}
