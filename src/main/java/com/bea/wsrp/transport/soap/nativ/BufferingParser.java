package com.bea.wsrp.transport.soap.nativ;

import com.bea.wsrp.transport.soap.BinaryPart;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.transport.soap.ParameterPart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * Splits a MIME multipart body (multipart/form-data of an upload, multipart/related of a SOAP
 * message with attachments) into its parts. The whole body is read into memory on the first
 * request for parts; the stream is closed then.
 */
public class BufferingParser {
    private static final byte[] CRLF = {'\r', '\n'};

    private final String boundary;

    private InputStream source;

    private List<BinaryPart> parts;

    private List<Map<String, List<String>>> partHeaders;

    private List<byte[]> partContents;

    /**
     * @param source   the body, without the headers of the message it belongs to
     * @param boundary the boundary parameter of the multipart content type
     */
    public BufferingParser(InputStream source, String boundary) {
        this.source = source;
        this.boundary = boundary;
    }

    /**
     * All parts, in their order, each with its headers.
     *
     * @throws MessageException when the body cannot be read or is not a multipart body with
     *                          this boundary
     */
    public synchronized List<BinaryPart> getParts() throws MessageException {
        parse();
        return new ArrayList<BinaryPart>(parts);
    }

    /**
     * The form fields: parts with a form-data Content-Disposition that have a name and no file
     * name. The value is decoded with the charset of the part's Content-Type, else UTF-8.
     */
    public synchronized List<ParameterPart> getParameters() throws MessageException {
        parse();
        List<ParameterPart> parameters = new ArrayList<ParameterPart>();
        for (int i = 0; i < parts.size(); i++) {
            ContentDisposition disposition = getDisposition(partHeaders.get(i));
            if (disposition == null || disposition.getParameter("name") == null
                || disposition.getParameter("filename") != null) {
                continue;
            }
            String charset = getCharset(parts.get(i).getContentType());
            try {
                parameters.add(new ParameterPart(disposition.getParameter("name"),
                    new String(partContents.get(i), charset)));
            } catch (UnsupportedEncodingException e) {
                parameters.add(new ParameterPart(disposition.getParameter("name"),
                    new String(partContents.get(i), StandardCharsets.UTF_8)));
            }
        }
        return parameters;
    }

    /**
     * The uploaded files: parts whose Content-Disposition has a file name.
     */
    public synchronized List<BinaryPart> getFiles() throws MessageException {
        parse();
        List<BinaryPart> files = new ArrayList<BinaryPart>();
        for (int i = 0; i < parts.size(); i++) {
            ContentDisposition disposition = getDisposition(partHeaders.get(i));
            if (disposition != null && disposition.getParameter("filename") != null) {
                files.add(parts.get(i));
            }
        }
        return files;
    }

    private void parse() throws MessageException {
        if (parts != null) {
            return;
        }
        if (boundary == null || boundary.length() == 0) {
            throw new MessageException("multipart body without boundary");
        }
        byte[] body = readAll();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        parts = new ArrayList<BinaryPart>();
        partHeaders = new ArrayList<Map<String, List<String>>>();
        partContents = new ArrayList<byte[]>();

        int position = indexOf(body, delimiter, 0);
        if (position == -1) {
            throw new MessageException("multipart body without boundary " + boundary);
        }
        while (true) {
            position += delimiter.length;
            if (startsWith(body, position, new byte[] {'-', '-'})) {
                break;
            }
            // the rest of the boundary line (transport padding) and its line break
            int lineEnd = indexOf(body, CRLF, position);
            if (lineEnd == -1) {
                throw new MessageException("multipart body ends inside a boundary line");
            }
            int headerStart = lineEnd + 2;
            int next = indexOf(body, concat(CRLF, delimiter), headerStart - 2);
            if (next == -1) {
                throw new MessageException("multipart body without closing boundary");
            }
            int headerEnd = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, headerStart - 2);
            Map<String, List<String>> headers;
            int contentStart;
            if (headerEnd == headerStart - 2) {
                // no headers at all: the empty line follows the boundary line directly
                headers = new LinkedHashMap<String, List<String>>();
                contentStart = headerStart;
            } else if (headerEnd == -1 || headerEnd > next) {
                throw new MessageException("multipart part without end of headers");
            } else {
                headers = parseHeaders(new String(body, headerStart, headerEnd - headerStart,
                    StandardCharsets.UTF_8));
                contentStart = headerEnd + 4;
            }
            byte[] content = new byte[Math.max(0, next - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            partHeaders.add(headers);
            partContents.add(content);
            parts.add(new BinaryPart(headers, new ByteArrayInputStream(content)));
            position = next + 2;
        }
    }

    private byte[] readAll() throws MessageException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            try {
                for (int count; (count = source.read(buffer)) != -1;) {
                    out.write(buffer, 0, count);
                }
            } finally {
                source.close();
            }
        } catch (IOException e) {
            throw new MessageException(e.getMessage(), e);
        }
        source = null;
        return out.toByteArray();
    }

    /**
     * Header lines (folded lines joined) into a map by name, in their order.
     */
    static Map<String, List<String>> parseHeaders(String text) {
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        String[] lines = text.split("\r\n");
        String name = null;
        StringBuilder value = null;
        for (String line : lines) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
                value.append(' ').append(line.trim());
                continue;
            }
            if (name != null) {
                add(headers, name, value.toString());
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                name = null;
                continue;
            }
            name = line.substring(0, colon).trim();
            value = new StringBuilder(line.substring(colon + 1).trim());
        }
        if (name != null) {
            add(headers, name, value.toString());
        }
        return headers;
    }

    private static void add(Map<String, List<String>> headers, String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    private static ContentDisposition getDisposition(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ("Content-Disposition".equalsIgnoreCase(entry.getKey())
                && !entry.getValue().isEmpty()) {
                try {
                    return new ContentDisposition(entry.getValue().get(0));
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String getCharset(String contentType) {
        if (contentType != null) {
            try {
                String charset = new ContentType(contentType).getParameter("charset");
                if (charset != null) {
                    return charset;
                }
            } catch (ParseException e) {
                // the default below
            }
        }
        return "UTF-8";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean startsWith(byte[] data, int at, byte[] pattern) {
        if (at + pattern.length > data.length) {
            return false;
        }
        for (int j = 0; j < pattern.length; j++) {
            if (data[at + j] != pattern[j]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}
