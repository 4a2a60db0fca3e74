package com.bea.wsrp.logging;

/**
 * Receives the SOAP messages exchanged with producers when message logging is on (servlet
 * context attribute enableSoapMessageLogging="true").
 */
public interface MessageLogger {
    /**
     * @param context  the context path of the web application that sent the message
     * @param endpoint the URL the message was sent to
     * @param message  the text of the SOAP envelope
     */
    void logRequest(String context, String endpoint, String message);

    /**
     * @param context  the context path of the web application that received the message
     * @param endpoint the URL the message came from
     * @param message  the text of the SOAP envelope
     */
    void logResponse(String context, String endpoint, String message);
}
