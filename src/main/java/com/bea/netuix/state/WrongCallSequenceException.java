package com.bea.netuix.state;

/**
 * Thrown by the state writers when their begin/end write calls come out of order. Unchecked, so
 * methods that throw it need not declare it.
 */
public class WrongCallSequenceException extends RuntimeException {
    /**
     * Carries a message only; no cause is attached, since the fault lies in the order of the
     * calls.
     */
    public WrongCallSequenceException(String message) {
        super(message);
    }
}
