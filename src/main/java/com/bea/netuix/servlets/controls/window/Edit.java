package com.bea.netuix.servlets.controls.window;

/**
 * Adds an edit button to a Windows.
 */
public class Edit extends ModeToggleButton
{
    /**
     * Creates an Edit button.  This button will toggle to Edit mode.
     */
    public Edit()
    {
        // This toggles the window into the EDIT mode named by WindowCapabilities.
        super(WindowCapabilities.EDIT.getName());
    }
}
