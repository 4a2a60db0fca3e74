package com.bea.portlet.compression;

/**
 * Thrown when a URL cannot be compressed or expanded, or when an
 * {@link IUrlCompression} implementation cannot be registered.
 */
public class UrlCompressionException extends Exception {
    /**
     * Fixed, because exceptions are Serializable.
     */
    private static final long serialVersionUID = 1L;

    public UrlCompressionException(String message) {
        super(message);
    }

    public UrlCompressionException(Throwable cause) {
        super(cause);
    }
}
