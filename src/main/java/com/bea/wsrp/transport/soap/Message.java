package com.bea.wsrp.transport.soap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A SOAP message to or from a producer: its MIME headers, the SOAP part, further MIME parts
 * (attachments, uploads), and for a received message the Set-Cookie values of the HTTP
 * response. Header names are matched without case.
 */
public class Message {
    private final Map<String, List<String>> mimeHeaders = new LinkedHashMap<String, List<String>>();

    private final SoapPart soapPart;

    private final List<BinaryPart> parts = new ArrayList<BinaryPart>();

    private final List<String> responseCookies = new ArrayList<String>();

    private int nextPart;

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
            key = name;
            mimeHeaders.put(key, new ArrayList<String>());
        }
        mimeHeaders.get(key).add(value);
    }

    /**
     * Replaces all values of the header by the value.
     */
    public void setMimeHeader(String name, String value) {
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
        return hasMoreAttachments() ? parts.get(nextPart++) : null;
    }

    private String findKey(String name) {
        for (String key : mimeHeaders.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }
}
