package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.ControlContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Presentation Context class representing a Button.
 *
 */
public class ButtonPresentationContext extends
        AbstractButtonPresentationContext
{

    /**
     * Instantiates a new presentation context
     *
     * @param button the button owning this context
     */
    protected ButtonPresentationContext(Button button)
    {
        super(button);
    }

    /**
     * Factory method to an ButtonPresentationContext for the current request.
     *
     * @param request current request
     * @return ButtonPresentationContext with the current request, or null.
     */
    public static ButtonPresentationContext getButtonPresentationContext(HttpServletRequest request)
    {
        // A stored context of another subclass makes this cast throw ClassCastException. A null
        // context passes through the cast as null.
        return (ButtonPresentationContext)ControlContext.getContextFromRequest(
                AbstractButtonPresentationContext.CLASS_NAME, request);
    }

}
