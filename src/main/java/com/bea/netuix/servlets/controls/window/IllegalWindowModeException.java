package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;

/**
 * Exception thrown to indicate that an illegal window mode was
 * encountered.
 * 
 */
public class IllegalWindowModeException extends Exception
{
    /**
     * The superclass gets no message, so getMessage is overridden to return this formatted text
     * instead.
     */
    private String message;

    /**
     * Constructs an IllegalWindowModeException object for the given
     * mode.
     * 
     * @param mode the illegal mode that was encountered.
     */
    public IllegalWindowModeException(String mode) {
        // The text is formatted once, at construction, from the context name and the rejected
        // mode.
        message = NetUIxExceptionTextFormatterFactory.getFormatter().illegalWindowMode(
                    AppDescriptor.contextName, mode);
    }

    /**
     * Gets the exception message.
     * 
     * @return The exception message.
     */
    public String getMessage() {
        return this.message;
    }

}
