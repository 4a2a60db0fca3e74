package com.bea.wsrp.consumer.management.producer;

/**
 * A producer cannot be used, e.g. because the producer registry does not know its handle.
 */
public class ProducerManagerException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Message only. Use the two-argument form to keep the underlying failure as the cause.
     */
    public ProducerManagerException(String message) {
        super(message);
    }

    public ProducerManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
