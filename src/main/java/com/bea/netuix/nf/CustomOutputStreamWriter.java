package com.bea.netuix.nf;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * The writer HttpServletResponseWrapper builds over the wrapped response's output stream, so
 * character and byte output share one stream. A null encoding means the servlet default,
 * ISO-8859-1.
 */
public class CustomOutputStreamWriter extends OutputStreamWriter {

    private static final String DEFAULT_ENCODING = "ISO-8859-1";

    public CustomOutputStreamWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(out, encoding == null ? DEFAULT_ENCODING : encoding);
    }
}
