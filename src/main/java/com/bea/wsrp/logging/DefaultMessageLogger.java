package com.bea.wsrp.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes each message as one INFO record to the java.util.logging logger
 * {@value #LOGGER_NAME}.
 */
public class DefaultMessageLogger implements MessageLogger {
    /**
     * Name of the logger that receives the messages.
     */
    public static final String LOGGER_NAME = "com.bea.wsrp.messages";

    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);

    public void logRequest(String context, String endpoint, String message) {
        log("request", context, endpoint, message);
    }

    public void logResponse(String context, String endpoint, String message) {
        log("response", context, endpoint, message);
    }

    private void log(String direction, String context, String endpoint, String message) {
        // The check avoids building the string, which holds the whole envelope, when INFO records
        // are dropped.
        if (LOGGER.isLoggable(Level.INFO)) {
            // Each record is a header line "[context] request|response endpoint" with the envelope
            // text on the next line.
            LOGGER.info("[" + context + "] " + direction + " " + endpoint + "\n" + message);
        }
    }
}
