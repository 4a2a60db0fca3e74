package com.bea.netuix.laf.genes;

/**
 * Thrown when a gene value cannot be evaluated or mutated. Unchecked, so mutators can throw it
 * from any call path.
 */
public class MutationException extends RuntimeException {

    /**
     * Holds only a message; no cause is kept.
     */
    public MutationException(String message) {
        super(message);
    }
}
