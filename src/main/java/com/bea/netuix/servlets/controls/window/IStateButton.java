package com.bea.netuix.servlets.controls.window;

/**
 * Interface for window buttons that toggle states.
 * 
 */
public interface IStateButton
{
    /**
     * Returns the state for the button
     * 
     * @return the state for the button
     */
    public WindowState getWindowState();
}
