/*
 * Writes the consumer's warnings and notices to java.util.logging. Each public method fixes a
 * level and a message key and hands its values to the private log method, which looks up the text
 * with ConsumerExceptionTextFormatter.format and publishes one LogRecord. The static logger is the
 * only state, and every record goes through it. Loggable holds a level, key and arguments without
 * logging them, so a caller can fetch the text now and log it later, or never.
 */
package com.bea.wsrp.consumer.i18n;

import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log messages of the WSRP consumer. Each method writes one record to the java.util.logging
 * logger {@value #LOGGER_NAME}; its text is the consumer text of the same name (see
 * {@link ConsumerExceptionTextFormatter#format}), and a Throwable argument becomes the cause of
 * the record.
 */
public final class ConsumerLogger {
    /**
     * Name of the java.util.logging logger that receives the records.
     */
    public static final String LOGGER_NAME = "com.bea.wsrp.consumer";

    /**
     * Obtained once when the class initializes, so the level and handlers configured for this
     * logger name apply to every record written here.
     */
    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);

    /**
     * No instances are made; all use is through the static methods.
     */
    private ConsumerLogger() {
    }

    /**
     * A message that is built but not yet logged.
     */
    public static final class Loggable {
        private final Level level;

        private final String key;

        private final Object[] args;

        /**
         * Package-private, so code in this package builds these, as logNoMarkupReceivedLoggable
         * does. The argument array is kept as passed, with no copy.
         */
        Loggable(Level level, String key, Object... args) {
            this.level = level;
            this.key = key;
            this.args = args;
        }

        /**
         * The text of the message.
         */
        public String getMessage() {
            // Formats again on each call, with the same key and arguments that log() passes, so
            // the returned text matches the logged one.
            return ConsumerExceptionTextFormatter.format(key, args);
        }

        /**
         * Logs the message.
         */
        public void log() {
            // Logged without a cause, and through the same level check as the other methods, so
            // log() writes nothing when WARNING is turned off.
            ConsumerLogger.log(level, key, null, args);
        }
    }

    public static void consumerUrlRewriteFailed(String webAppName, String instanceLabel,
                                                Throwable cause) {
        // The key picks the pattern and also becomes the source method name. It mostly equals the
        // method name, but invalidCookie and notAllowedResourceURL use other keys.
        log(Level.WARNING, "consumerUrlRewriteFailed", cause, webAppName, instanceLabel);
    }

    public static void contentTypeCouldNotGetParameter(String contentType, String parameter,
                                                       Throwable cause) {
        log(Level.WARNING, "contentTypeCouldNotGetParameter", cause, contentType, parameter);
    }

    public static void cookieHostUnknown(String host, Throwable cause) {
        log(Level.WARNING, "cookieHostUnknown", cause, host);
    }

    public static void deprecatedBlockCookiesSystemProperty() {
        // No arguments and no cause, so the text is just the pattern for the key.
        log(Level.INFO, "deprecatedBlockCookiesSystemProperty", null);
    }

    public static void errorCreatingInterceptorInstance(String interceptorClass, Throwable cause) {
        log(Level.WARNING, "errorCreatingInterceptorInstance", cause, interceptorClass);
    }

    public static void errorInvokingInterceptorMethod(String method, Throwable cause) {
        log(Level.WARNING, "errorInvokingInterceptorMethod", cause, method);
    }

    public static void errorReadingMarkupContent(String webAppName, String instanceLabel,
                                                 Throwable cause) {
        log(Level.WARNING, "errorReadingMarkupContent", cause, webAppName, instanceLabel);
    }

    public static void inconsistentCharacterEncoding(String portletHandle,
                                                     String responseEncoding,
                                                     String markupEncoding) {
        log(Level.WARNING, "inconsistentCharacterEncoding", null, portletHandle, responseEncoding,
            markupEncoding);
    }

    public static void interceptorClassNotFound(String className, Throwable cause) {
        log(Level.WARNING, "interceptorClassNotFound", cause, className);
    }

    public static void interceptorNotFound(String interceptorName) {
        log(Level.WARNING, "interceptorNotFound", null, interceptorName);
    }

    public static void invalidCookie(String setCookieValue, String url, String reason) {
        // The key differs from the method name, so the record's source method reads
        // invalidCookieIgnored.
        log(Level.WARNING, "invalidCookieIgnored", null, setCookieValue, url, reason);
    }

    /**
     * The message shown in place of the markup a producer did not send; it is not logged.
     */
    public static Loggable logNoMarkupReceivedLoggable(String producerHandle,
                                                       String portletHandle) {
        // Nothing is logged unless the caller later calls log() on the result; getMessage alone
        // writes no record.
        return new Loggable(Level.WARNING, "noMarkupReceived", producerHandle, portletHandle);
    }

    public static void logUnableToParseProducerRegistry(String webAppName, Throwable cause) {
        log(Level.SEVERE, "unableToParseProducerRegistry", cause, webAppName);
    }

    public static void notAllowedResourceURL(String webAppName, String remoteAddress,
                                             String url) {
        log(Level.WARNING, "notAllowedResourceURLRefused", null, webAppName, remoteAddress, url);
    }

    public static void nullMarkupCharset(String portletHandle, String responseCharset) {
        log(Level.WARNING, "nullMarkupCharset", null, portletHandle, responseCharset);
    }

    public static void redirectUrlMalformed(String webAppName, String instanceLabel,
                                            String redirectUrl, Throwable cause) {
        log(Level.WARNING, "redirectUrlMalformed", cause, webAppName, instanceLabel, redirectUrl);
    }

    public static void releaseSessionsDisabled(String webAppName) {
        log(Level.INFO, "releaseSessionsDisabled", null, webAppName);
    }

    public static void serviceUrlsNoLongerRequired(String webAppName, String producerHandle) {
        log(Level.INFO, "serviceUrlsNoLongerRequired", null, webAppName, producerHandle);
    }

    public static void unableToReleaseSessions(String webAppName, String producerHandle,
                                               String reason) {
        log(Level.WARNING, "unableToReleaseSessions", null, webAppName, producerHandle, reason);
    }

    public static void unableToSendProfile(Throwable cause) {
        // Only a cause; no values are filled into the text.
        log(Level.WARNING, "unableToSendProfile", cause);
    }

    private static void log(Level level, String key, Throwable cause, Object... args) {
        // The level check comes first, so a disabled level skips the pattern lookup and the
        // formatting.
        if (!LOGGER.isLoggable(level)) {
            return;
        }
        // The text is built here, once per record, from the key and the varargs array.
        LogRecord record = new LogRecord(level, ConsumerExceptionTextFormatter.format(key, args));
        record.setLoggerName(LOGGER_NAME);
        // The source class and method are set explicitly, so the record names this class and the
        // key rather than an inferred caller frame.
        record.setSourceClassName(ConsumerLogger.class.getName());
        record.setSourceMethodName(key);
        // A null cause leaves the record without a thrown value.
        record.setThrown(cause);
        LOGGER.log(record);
    }
}
