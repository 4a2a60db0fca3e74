package com.bea.netuix.servlets.controls.window;

/**
 * Adds a button to the window that, when clicked, floats the portlet to the top of the frame.
 */
public class Float extends StateButton
{
    private static final String DEFAULT_SKELETON_URI = "buttonfloat.jsp";

    /**
     * Creates a Float button.
     */
    public Float()
    {
        // This uses the buttonfloat.jsp skeleton, and the FLOAT state name is matched without
        // regard to case in ButtonFactory.
        super(DEFAULT_SKELETON_URI, WindowCapabilities.FLOAT.getName());
    }

}
