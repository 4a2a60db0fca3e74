package com.bea.netuix.servlets.controls.window;

/**
 * Adds a maximize button to the window.
 * 
 */
public class Maximize extends StateToggleButton
{
    /**
     * Creates a Maximize button.  This button will toggle to Maximized state.
     */
    public Maximize()
    {
        // This toggles the window into the MAXIMIZED state. It is built by ButtonFactory for that
        // exact state name.
        super(WindowCapabilities.MAXIMIZED.getName());
    }
}
