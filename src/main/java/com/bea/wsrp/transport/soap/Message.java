package com.bea.wsrp.transport.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * A SOAP message to or from a producer: its MIME headers, the SOAP part, further MIME parts
 * (attachments, uploads), and for a received message the Set-Cookie values of the HTTP
 * response. Header names are matched without case.
 */
public class Message {
    /**
     * Header names are kept in the spelling first used; lookups go through findKey, which ignores
     * case.
     */
    private final Map<String, List<String>> mimeHeaders = new LinkedHashMap<String, List<String>>();

    private final SoapPart soapPart;

    private final List<BinaryPart> parts = new ArrayList<BinaryPart>();

    private final List<String> responseCookies = new ArrayList<String>();

    /**
     * Cursor for getNextPart. It only moves forward and is never reset.
     */
    private int nextPart;

    private String boundary;

    /**
     * A new message with an empty envelope.
     */
    public Message() {
        this(new SoapPart());
    }

    public Message(SoapPart soapPart) {
        this.soapPart = soapPart;
    }

    public SoapPart getSoapPart() {
        return soapPart;
    }

    /**
     * A snapshot of the MIME headers, by name.
     */
    public Map<String, List<String>> getMimeHeaders() {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : mimeHeaders.entrySet()) {
            // Each value list is copied and wrapped, so neither the copy nor its lists can change
            // this message.
            copy.put(entry.getKey(), Collections.unmodifiableList(
                new ArrayList<String>(entry.getValue())));
        }
        return copy;
    }

    /**
     * The values of the header, or null when the message has none.
     */
    public List<String> getMimeHeaders(String name) {
        String key = findKey(name);
        return key == null ? null : new ArrayList<String>(mimeHeaders.get(key));
    }

    public void addMimeHeader(String name, String value) {
        String key = findKey(name);
        if (key == null) {
            // A new header keeps this spelling. Adding "content-type" after "Content-Type" appends
            // to the existing entry.
            key = name;
            mimeHeaders.put(key, new ArrayList<String>());
        }
        mimeHeaders.get(key).add(value);
    }

    /**
     * Replaces all values of the header by the value.
     */
    public void setMimeHeader(String name, String value) {
        // Removing first leaves the new value as the only one, under the spelling given here.
        removeMimeHeader(name);
        addMimeHeader(name, value);
    }

    public void removeMimeHeader(String name) {
        String key = findKey(name);
        if (key != null) {
            mimeHeaders.remove(key);
        }
    }

    /**
     * The Set-Cookie values of the response that brought this message; never null.
     */
    public List<String> getResponseCookies() {
        // Returns the list itself, not a copy; adding to it adds cookies to the message.
        return responseCookies;
    }

    public void addResponseCookie(String setCookie) {
        responseCookies.add(setCookie);
    }

    /**
     * Adds a MIME part (e.g. the uploaded body of an interaction) to be sent with the message.
     */
    public BinaryPart createBinaryPart(Map<String, List<String>> headers, InputStream source) {
        BinaryPart part = new BinaryPart(headers, source);
        parts.add(part);
        return part;
    }

    /**
     * Adds a MIME part received with the message.
     */
    public void addPart(BinaryPart part) {
        parts.add(part);
    }

    /**
     * All MIME parts besides the SOAP part, in their order; unmodifiable.
     */
    public List<BinaryPart> getParts() {
        return Collections.unmodifiableList(parts);
    }

    /**
     * True while {@link #getNextPart()} has parts left.
     */
    public boolean hasMoreAttachments() {
        return nextPart < parts.size();
    }

    /**
     * The next MIME part besides the SOAP part, or null when there is none left.
     */
    public BinaryPart getNextPart() {
        // Parts added after earlier reads are still returned in turn, since the cursor counts
        // positions in the live list.
        return hasMoreAttachments() ? parts.get(nextPart++) : null;
    }

    /**
     * The character encoding of the SOAP part: the charset of the Content-Type header, else
     * UTF-8.
     */
    public String getCharacterEncoding() {
        List<String> values = getMimeHeaders("Content-Type");
        if (values != null && !values.isEmpty()) {
            try {
                // JavaMail parses the header parameters. A malformed header falls back to UTF-8
                // rather than failing.
                String charset = new ContentType(values.get(0)).getParameter("charset");
                if (charset != null) {
                    return charset;
                }
            } catch (ParseException e) {
                // the default below
            }
        }
        return "UTF-8";
    }

    /**
     * The Content-Type to send the message with: text/xml in the message's character encoding,
     * or multipart/related (SOAP with attachments) when the message has further parts.
     */
    public String getContentType() {
        String soapType = "text/xml; charset=" + getCharacterEncoding();
        if (parts.isEmpty()) {
            return soapType;
        }
        // The boundary is made once per message and reused, so the Content-Type header sent first
        // and the body written later agree. A random UUID makes a clash with part content
        // unlikely.
        if (boundary == null) {
            boundary = "MIME_boundary_" + UUID.randomUUID().toString().replace("-", "");
        }
        return "multipart/related; type=\"text/xml\"; start=\"<soappart>\"; boundary=\""
            + boundary + "\"";
    }

    /**
     * Writes the message body as {@link #getContentType()} describes it: the envelope alone, or
     * a multipart/related body with the envelope first and then each further part with its
     * headers (a Content-Length header of a part is left out, its length is that of its
     * content).
     *
     * @throws MessageException when the envelope or a part cannot be written
     * @throws IOException      when the stream fails
     */
    public void writeTo(OutputStream out) throws MessageException, IOException {
        if (parts.isEmpty()) {
            soapPart.writeTo(out, getCharacterEncoding());
            return;
        }
        // Needed when writeTo runs before anyone asked for the content type; otherwise boundary
        // would still be null.
        getContentType(); // chooses the boundary once
        // The boundary is ASCII only, so ISO-8859-1 gives one byte per character.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        out.write(delimiter);
        writeLine(out, "");
        writeLine(out, "Content-Type: text/xml; charset=" + getCharacterEncoding());
        writeLine(out, "Content-ID: <soappart>");
        writeLine(out, "");
        soapPart.writeTo(out, getCharacterEncoding());
        // Counts only parts without their own Content-ID: for parts A (with an ID), B and C, B
        // gets <part1> and C gets <part2>.
        int index = 0;
        for (BinaryPart part : parts) {
            writeLine(out, "");
            out.write(delimiter);
            writeLine(out, "");
            boolean hasId = false;
            for (Map.Entry<String, List<String>> header : part.getHeaders().entrySet()) {
                // A part's Content-Length header is not written, so a stale value cannot disagree
                // with the bytes that follow.
                if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                hasId |= "Content-ID".equalsIgnoreCase(header.getKey());
                for (String value : header.getValue()) {
                    if (value != null) {
                        writeLine(out, header.getKey() + ": " + value);
                    }
                }
            }
            if (!hasId) {
                writeLine(out, "Content-ID: <part" + (++index) + ">");
            }
            writeLine(out, "");
            // The first call reads and closes the part's source; a read failure surfaces as
            // MessageException.
            InputStream in = part.getInputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1;) {
                out.write(buffer, 0, count);
            }
        }
        // The closing delimiter is "--" + boundary + "--" on its own line, after the CRLF that
        // ends the last part.
        writeLine(out, "");
        out.write(delimiter);
        out.write(new byte[] {'-', '-'});
        writeLine(out, "");
    }

    /**
     * The SOAP envelope as text, for logging.
     */
    public String toString() {
        return soapPart.toString();
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        // Every line ends in CRLF, as MIME requires, whatever the platform's line separator.
        out.write(line.getBytes(StandardCharsets.UTF_8));
        out.write('\r');
        out.write('\n');
    }

    /**
     * A linear search without case, so "content-type" finds "Content-Type". Messages hold only a
     * few headers.
     */
    private String findKey(String name) {
        for (String key : mimeHeaders.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }
}
