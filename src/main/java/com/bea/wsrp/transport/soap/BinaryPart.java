package com.bea.wsrp.transport.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A MIME part of a message besides the SOAP part: an attachment or an uploaded file, with its
 * MIME headers. The content is read from its stream once, when first asked for.
 */
public class BinaryPart {
    /**
     * Insertion order is kept because Message.writeTo writes the headers in this order.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

    private InputStream source;

    private byte[] content;

    /**
     * @param headers the MIME headers of the part, by name; copied
     * @param source  the content; read (and closed) when the content is first asked for
     */
    public BinaryPart(Map<String, List<String>> headers, InputStream source) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Each list is copied, so later changes to the caller's map do not reach the part.
                this.headers.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
        }
        this.source = source;
    }

    /**
     * The headers by name; unmodifiable.
     */
    public Map<String, List<String>> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    /**
     * The first value of the Content-Type header (matched without case), or null.
     */
    public String getContentType() {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * The content as a new stream; each call starts at the beginning.
     *
     * @throws MessageException when the content cannot be read
     */
    public synchronized InputStream getInputStream() throws MessageException {
        // The method is synchronized so that two threads cannot both read the one-shot source; the
        // first caller fills content for all.
        if (content == null) {
            content = read();
        }
        return new ByteArrayInputStream(content);
    }

    private byte[] read() throws MessageException {
        if (source == null) {
            // A part without a source has empty content.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            try {
                for (int count; (count = source.read(buffer)) != -1;) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The source is closed and dropped even when a read fails. A later call then
                // yields empty content instead of retrying.
                source.close();
                source = null;
            }
        } catch (IOException e) {
            throw new MessageException(e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
