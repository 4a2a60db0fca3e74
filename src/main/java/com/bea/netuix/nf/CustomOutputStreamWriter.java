package com.bea.netuix.nf;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * The writer HttpServletResponseWrapper builds over the wrapped response's output stream, so
 * character and byte output share one stream. A null encoding means the servlet default,
 * ISO-8859-1.
 * <p>
 * Nothing flushes this writer when the request ends, so each write is passed on to the stream at
 * once. Passing it on does not flush the stream itself, which would commit the response.
 */
public class CustomOutputStreamWriter extends OutputStreamWriter {

    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    public CustomOutputStreamWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(new FilterOutputStream(out) {
            // FilterOutputStream would otherwise write the array one byte at a time.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            // close() still closes the wrapped stream, since FilterOutputStream.close calls
            // out.close after this flush.
            @Override
            public void flush() {
                // the container flushes the response when it is done
            }
        }, encoding == null ? DEFAULT_ENCODING : encoding);
    }

    @Override
    public void write(int c) throws IOException {
        super.write(c);
        // Every write overload ends with this flush; an overload without it would hold its
        // characters in the encoder.
        super.flush();
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        super.write(cbuf, off, len);
        super.flush();
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        super.write(str, off, len);
        super.flush();
    }
}
