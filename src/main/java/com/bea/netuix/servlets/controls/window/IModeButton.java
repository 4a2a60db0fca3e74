package com.bea.netuix.servlets.controls.window;

/**
 * Interface for window buttons that toggle window modes.
 * 
 */
public interface IModeButton
{
    /**
     * Returns the mode for the button
     * 
     * @return the mode for the button
     */
    public WindowMode getWindowMode();
}
