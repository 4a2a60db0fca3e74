package com.bea.netuix.servlets.controls.window;

/**
 * Adds a button to the window that, when clicked, opens the help mode view for the portlet.
 *
 */
public class Help extends ModeToggleButton
{
    /**
     * Creates a help button.  This button will toggle help mode on.
     */
    public Help()
    {
        // This toggles the window into the HELP mode named by WindowCapabilities.
        super(WindowCapabilities.HELP.getName());
    }
}
