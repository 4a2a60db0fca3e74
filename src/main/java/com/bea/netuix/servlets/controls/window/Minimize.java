package com.bea.netuix.servlets.controls.window;

/**
 * Adds a minimize button to the window.
 * 
 */
public class Minimize extends StateToggleButton
{
    /**
     * Creates a Minimize button.  This button will toggle to Minimized state.
     */
    public Minimize()
    {
        // This toggles the window into the MINIMIZED state. It is built by ButtonFactory for that
        // exact state name.
        super(WindowCapabilities.MINIMIZED.getName());
    }
}
