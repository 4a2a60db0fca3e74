package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;

/**
 * Exception thrown to indicate that an illegal window state was
 * encountered.
 * 
 */
public class IllegalWindowStateException extends Exception
{
    /**
     * The superclass gets no message, so getMessage is overridden to return this formatted text
     * instead.
     */
    private String message;

    /**
     * Constructs an IllegalWindowStateException object for the given
     * state.
     * 
     * @param state the illegal state that was encountered.
     */
    public IllegalWindowStateException(String state){
        // The text is formatted once, at construction, from the context name and the rejected
        // state.
        message = NetUIxExceptionTextFormatterFactory.getFormatter().illegalWindowState(
                    AppDescriptor.contextName, state);
    }

    /**
     * Gets the exception message.
     * @return The exception message.
     */
    public String getMessage() {
        return this.message;
    }

}
