package com.bea.netuix.state;

import com.bea.netuix.nf.state.StateManagementException;

/**
 * Exception thrown when there are parsing problems while trying to retrieve 
 * the actual State information.
 *
 */
public class StateManagementParserException extends StateManagementException {
    /**
     * Constructs a parse exception object with the given detail message
     */
    public StateManagementParserException(String aDetailMsg) {
        // Use when there is no underlying exception.
        super(aDetailMsg);
    }

    /**
     * Creates a parse exception object with a nested <code>Exception</code> that
     * provides the parser root cause of the problems.
     */    
    public StateManagementParserException(String aDetailMsg, Throwable aCause) {
        // Keeps the underlying parser exception as the cause, so its stack trace is reported along
        // with this one.
        super(aDetailMsg, aCause);
    }

    /**
     * Creates a parse exception object with a nested <code>Exception</code> that
     * provides the root cause of the problem.
     */    
    public StateManagementParserException(Throwable aCause) {
        super(aCause);
    }

}
