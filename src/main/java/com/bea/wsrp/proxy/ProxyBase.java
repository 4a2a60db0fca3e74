package com.bea.wsrp.proxy;

import com.bea.wsrp.faults.TransportException;
import com.bea.wsrp.logging.MessageLogger;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.transport.soap.MessageFactory;
import com.bea.wsrp.transport.soap.SoapPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends SOAP 1.1 messages to a producer over HTTP and reads the answers. An answer with a SOAP
 * fault (HTTP 500) is thrown as the matching {@link TransportException}; a failed connection as
 * an IOException.
 */
public abstract class ProxyBase {
    /**
     * System property: "false" makes the consumer prefer WSRP 2.0 over its default version
     * (WSRP 1.0 with extensions). Read on each call.
     */
    public static final String PREFER_DEFAULT_VERSION_PROPERTY =
        "com.bea.wsrp.proxy.preferDefaultVersion";

    private final ProducerInfoProxy producer;

    /**
     * Both timeouts start at 0, so a proxy waits without limit until they are set.
     */
    private int connectionEstablishmentTimeout;

    private int connectionTimeout;

    private String loggingContext;

    private MessageLogger messageLogger;

    private String responseCharacterEncoding;

    protected ProxyBase(ProducerInfoProxy producer) {
        this.producer = producer;
    }

    /**
     * True unless the system property {@value #PREFER_DEFAULT_VERSION_PROPERTY} is "false":
     * the consumer then uses its default version and its extensions (e.g. batched events
     * through handleEvents).
     */
    public static boolean isDefaultVersionPreferred() {
        // Matched without case, so "FALSE" also counts. An unset property or any other value keeps
        // the default version.
        return !"false".equalsIgnoreCase(System.getProperty(PREFER_DEFAULT_VERSION_PROPERTY));
    }

    public ProducerInfoProxy getProducer() {
        return producer;
    }

    /**
     * Milliseconds to wait for the connection to the producer; 0 or less waits without limit.
     */
    public void setConnectionEstablishmentTimeout(int milliseconds) {
        this.connectionEstablishmentTimeout = milliseconds;
    }

    public int getConnectionEstablishmentTimeout() {
        return connectionEstablishmentTimeout;
    }

    /**
     * Milliseconds to wait for the producer's answer; 0 or less waits without limit.
     */
    public void setConnectionTimeout(int milliseconds) {
        this.connectionTimeout = milliseconds;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Passes each message sent and received to the logger.
     *
     * @param context the context path of the web application, for the log
     */
    public void enableLogging(String context, MessageLogger logger) {
        this.loggingContext = context;
        this.messageLogger = logger;
    }

    /**
     * The character encoding the consumer wants answers in; it is asked for with
     * Accept-Charset.
     */
    public void setResponseCharacterEncoding(String encoding) {
        this.responseCharacterEncoding = encoding;
    }

    public String getResponseCharacterEncoding() {
        return responseCharacterEncoding;
    }

    /**
     * Posts the message to the endpoint and returns the answer, with the cookies the producer
     * set.
     *
     * @param soapAction the SOAPAction of the operation, null for none
     * @throws TransportException a SOAP fault, or an HTTP error without a SOAP answer
     * @throws MessageException   when the message cannot be written or the answer read
     * @throws IOException        when the connection fails
     */
    protected Message call(String endpoint, String soapAction, Message request)
        throws MessageException, IOException {
        // An endpoint that is not a valid URL fails here with MalformedURLException, an
        // IOException.
        URL url = new URL(endpoint);
        HttpURLConnection connection = ConnectionManager.getConnection(url,
            connectionEstablishmentTimeout, connectionTimeout);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Redirects are not followed. A 3xx answer therefore always ends in a
            // TransportException, since only 200 is returned.
            connection.setInstanceFollowRedirects(false);
            // Headers and streaming mode must be set before the output stream is opened;
            // HttpURLConnection refuses them after it connects.
            setRequestHeaders(connection, request, soapAction);
            if (messageLogger != null) {
                messageLogger.logRequest(loggingContext, endpoint, request.toString());
            }
            send(connection, request);

            int status = connection.getResponseCode();
            // A SOAP fault arrives with HTTP 500. For status 400 and up, getInputStream throws,
            // and the body is readable only from getErrorStream.
            InputStream in = status >= 400 ? connection.getErrorStream()
                : connection.getInputStream();
            // getErrorStream gives null when the error carries no body, so only the status can be
            // reported.
            if (in == null) {
                throw new TransportException("HTTP " + status + " "
                    + connection.getResponseMessage() + " from " + endpoint);
            }
            Map<String, List<String>> headers = getHeaders(connection);
            Message response;
            try {
                response = MessageFactory.getInstance().createMessage(headers, in);
            } catch (MessageException e) {
                // If the body is not a SOAP message, the error is reported with the HTTP status
                // when that status was an error. With 200, the parse error itself is thrown.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new TransportException("HTTP " + status + " "
                        + connection.getResponseMessage() + " from " + endpoint, e);
                }
                throw e;
            }
            if (messageLogger != null) {
                messageLogger.logResponse(loggingContext, endpoint, response.toString());
            }
            // Header names are matched without case. Every Set-Cookie value is kept so the caller
            // can send it back on later calls.
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        response.addResponseCookie(cookie);
                    }
                }
            }
            SoapPart soapPart = response.getSoapPart();
            // Checked before the status, so a 500 carrying a fault throws the fault's own
            // TransportException rather than a plain HTTP error.
            if (soapPart.getFault() != null) {
                throw TransportException.fromFault(soapPart.getFaultCode(),
                    soapPart.getFaultString(), soapPart.getFaultDetail());
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new TransportException("HTTP " + status + " "
                    + connection.getResponseMessage() + " from " + endpoint);
            }
            return response;
        } finally {
            // Runs on every path, including thrown faults and parse errors, so the connection is
            // always released.
            connection.disconnect();
        }
    }

    private void setRequestHeaders(HttpURLConnection connection, Message request,
                                   String soapAction) {
        List<String> cookies = new ArrayList<String>();
        for (Map.Entry<String, List<String>> header : request.getMimeHeaders().entrySet()) {
            String name = header.getKey();
            // These three are set below from the message and the call. The message's own values
            // are skipped so no header is sent twice or with a stale value.
            if ("Content-Type".equalsIgnoreCase(name) || "Content-Length".equalsIgnoreCase(name)
                || "SOAPAction".equalsIgnoreCase(name)) {
                continue;
            }
            for (String value : header.getValue()) {
                if (value == null) {
                    continue;
                }
                // Cookie values are joined into one header, e.g. "a=1" and "b=2" become "Cookie:
                // a=1; b=2", because RFC 6265 allows only one Cookie header.
                if ("Cookie".equalsIgnoreCase(name)) {
                    cookies.add(value);
                } else {
                    connection.addRequestProperty(name, value);
                }
            }
        }
        if (!cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", String.join("; ", cookies));
        }
        connection.setRequestProperty("Content-Type", request.getContentType());
        // SOAP 1.1 quotes the SOAPAction value. A null action is sent as the empty quoted string
        // "".
        connection.setRequestProperty("SOAPAction",
            '"' + (soapAction == null ? "" : soapAction) + '"');
        // The answer may be a plain envelope or SOAP with attachments, so both are accepted.
        connection.setRequestProperty("Accept", "text/xml, multipart/related");
        if (responseCharacterEncoding != null) {
            connection.setRequestProperty("Accept-Charset", responseCharacterEncoding);
        }
    }

    /**
     * A message with attachments (e.g. an upload) is streamed in chunks; an envelope alone is
     * sent with its length.
     */
    private static void send(HttpURLConnection connection, Message request)
        throws MessageException, IOException {
        // Fixed-length mode needs the total size up front, so an envelope alone is buffered first.
        // setFixedLengthStreamingMode must come before getOutputStream.
        if (request.getParts().isEmpty()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            request.writeTo(bytes);
            connection.setFixedLengthStreamingMode(bytes.size());
            OutputStream out = connection.getOutputStream();
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
        } else {
            // Chunks of 8192 bytes let parts stream out without a second full copy of the body for
            // its length.
            connection.setChunkedStreamingMode(8192);
            OutputStream out = connection.getOutputStream();
            try {
                request.writeTo(out);
            } finally {
                out.close();
            }
        }
    }

    /**
     * The response headers without the status line.
     */
    private static Map<String, List<String>> getHeaders(HttpURLConnection connection) {
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // getHeaderFields keys the status line under null. That entry is skipped, and each
            // list is copied so the message owns its values.
            if (header.getKey() != null) {
                headers.put(header.getKey(), new ArrayList<String>(header.getValue()));
            }
        }
        return headers;
    }
}
