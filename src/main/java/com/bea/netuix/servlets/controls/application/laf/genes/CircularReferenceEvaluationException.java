package com.bea.netuix.servlets.controls.application.laf.genes;

/**
 * Thrown when a theme project's Genes cannot be evaluated due to defined circular (endless loop)
 * references.
 *
 */
public class CircularReferenceEvaluationException extends RuntimeException {
    /**
     * Constructor.
     *
     * @param ex the <code>StackOverflowError</code> thrown while evaluating the circular references.
     */
    public CircularReferenceEvaluationException(StackOverflowError ex) {
        // The overflow is kept as the cause, so its stack trace shows the chain of looping
        // references.
        super(ex);
    }
}
