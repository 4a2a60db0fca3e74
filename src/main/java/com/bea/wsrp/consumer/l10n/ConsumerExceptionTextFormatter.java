/*
 * Builds the consumer's exception and log texts. The message patterns are loaded into a static
 * Properties when the class initializes, and every call shares them. Each instance method passes a
 * key equal to its own name, plus its arguments, to the static format, which hands both to
 * NetUIxExceptionTextFormatterFactory.format. ConsumerLogger calls the static format directly, and
 * other code calls the instance methods, for example on the instance from getInstance.
 */
package com.bea.wsrp.consumer.l10n;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

import java.net.URL;
import java.util.Properties;

/**
 * Exception and log texts of the WSRP consumer, made like the portal's exception texts
 * (NetUIxExceptionTextFormatterFactory): each method returns the pattern stored under its own
 * name in consumer-text.properties (next to this class), filled in with its arguments; without a
 * pattern the text is the key followed by the arguments. Instances hold no state.
 */
public class ConsumerExceptionTextFormatter {
    /**
     * Resource, relative to this class, that holds the message patterns keyed by method name.
     */
    private static final String PATTERNS_RESOURCE = "consumer-text.properties";

    /**
     * Loaded once during class initialization. An exception thrown here would fail class
     * initialization (ExceptionInInitializerError), and the class could not then be used.
     */
    private static final Properties PATTERNS =
        NetUIxExceptionTextFormatterFactory.loadPatterns(ConsumerExceptionTextFormatter.class, PATTERNS_RESOURCE);

    /**
     * The class has no instance fields, so threads can share this one instance with no locking.
     */
    private static final ConsumerExceptionTextFormatter INSTANCE =
        new ConsumerExceptionTextFormatter();

    /**
     * Returns a shared instance.
     */
    public static ConsumerExceptionTextFormatter getInstance() {
        // The constructor is public too, so separately built instances also work and behave the
        // same.
        return INSTANCE;
    }

    /**
     * Builds the text stored under key, as the portal's exception texts do.
     */
    public static String format(String key, Object... args) {
        // For example, transportFault("Server") becomes format("transportFault", "Server"), and
        // this call then forwards the patterns, the key and the argument array to the factory.
        return NetUIxExceptionTextFormatterFactory.format(PATTERNS, key, args);
    }

    public String transportFault(String faultCode) {
        return format("transportFault", faultCode);
    }

    public String uploadedDataSizeExceeded(int maxReadBytes) {
        // The int is boxed to an Integer in the varargs array.
        return format("uploadedDataSizeExceeded", maxReadBytes);
    }

    public String servletResponseGetWriterAlreadyCalled() {
        return format("servletResponseGetWriterAlreadyCalled");
    }

    public String servletResponseGetOutputStreamAlreadyCalled() {
        return format("servletResponseGetOutputStreamAlreadyCalled");
    }

    public String nullArgument(String argumentName, String methodName, Class<?> declaringClass) {
        // declaringClass must not be null, because getName() would then throw
        // NullPointerException. The class is passed as its name, a String.
        return format("nullArgument", argumentName, methodName, declaringClass.getName());
    }

    public String consumerUrlRewriterUnknownPattern(String pattern) {
        return format("consumerUrlRewriterUnknownPattern", pattern);
    }

    public String unsupportedOperation(String operation) {
        return format("unsupportedOperation", operation);
    }

    public String urlTemplateTypeUnsupported(String templateType) {
        return format("urlTemplateTypeUnsupported", templateType);
    }

    public String producerDoesNotExist(String producerHandle, String webAppName) {
        return format("producerDoesNotExist", producerHandle, webAppName);
    }

    public String invalidDescriptor(String descriptorPath, String webAppName, String errors) {
        return format("invalidDescriptor", descriptorPath, webAppName, errors);
    }

    // ---- cookies

    public String unsupportedCookieAttribute(String attributeName, String cookieVersion) {
        return format("unsupportedCookieAttribute", attributeName, cookieVersion);
    }

    public String unableToParseCookie(String attributeName, String value) {
        return format("unableToParseCookie", attributeName, value);
    }

    public String invalidCookieAttribute(String attributeName) {
        return format("invalidCookieAttribute", attributeName);
    }

    public String nullDomain() {
        return format("nullDomain");
    }

    public String unableToExtractDomain(String url) {
        return format("unableToExtractDomain", url);
    }

    public String invalidHost() {
        return format("invalidHost");
    }

    public String unsupportedCookieVersion(String version) {
        return format("unsupportedCookieVersion", version);
    }

    public String illegalCookieName() {
        return format("illegalCookieName");
    }

    public String invalidCookie(String cookie) {
        return format("invalidCookie", cookie);
    }

    public String invalidSetCookieHeader(URL url) {
        // The URL object itself goes into the argument array; it is not turned into a String here.
        return format("invalidSetCookieHeader", url);
    }

    public String invalidV0Cookie(String cookie) {
        return format("invalidV0Cookie", cookie);
    }

    public String invalidV1Cookie(String cookie) {
        return format("invalidV1Cookie", cookie);
    }

    public String illegalArguments() {
        return format("illegalArguments");
    }

    public String domainMatchFailedFor(String cookie, String url) {
        return format("domainMatchFailedFor", cookie, url);
    }

    public String pathMatchFailedFor(String cookie, String url) {
        return format("pathMatchFailedFor", cookie, url);
    }

    public String tailMatchFailedFor(String cookie, String url) {
        return format("tailMatchFailedFor", cookie, url);
    }

    // ---- resource proxy

    public String unableToInitializeResourceConnectionFilter(String webAppName, String className,
                                                             Throwable cause) {
        // The Throwable is only a text argument, not a cause, because this method returns a String
        // and builds no exception.
        return format("unableToInitializeResourceConnectionFilter", webAppName, className, cause);
    }

    public String noTargetUrlToProxy(String targetUrlParameter) {
        return format("noTargetUrlToProxy", targetUrlParameter);
    }

    public String notAllowedResourceURL(String url) {
        return format("notAllowedResourceURL", url);
    }

    public String resourceURLMalformed(String url) {
        return format("resourceURLMalformed", url);
    }

    public String errorConnectingToHost(String host, int port, String url) {
        // The port is boxed, and the three values go in the order host, port, url; the other
        // resource texts keep this order.
        return format("errorConnectingToHost", host, port, url);
    }

    public String httpMethodNotSupportedForResource(String method, String host, int port,
                                                    String url) {
        return format("httpMethodNotSupportedForResource", method, host, port, url);
    }

    public String errorWhileSendingRequestBodyForResource(String host, int port, String url) {
        return format("errorWhileSendingRequestBodyForResource", host, port, url);
    }

    public String errorReadingResponseForResource(String host, int port, String url) {
        return format("errorReadingResponseForResource", host, port, url);
    }
}
