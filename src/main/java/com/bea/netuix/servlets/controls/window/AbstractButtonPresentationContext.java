package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.portlet.Portlet;

import javax.servlet.http.HttpServletRequest;

/**
 * This object represents a one to one interface to an AbstractButton for use
 * during presentation of an AbstractButton.  It can be obtained from a servlet
 * request during presentation and exposes properties useful for presentation.
 */
public class AbstractButtonPresentationContext extends PresentationContext {

    /**
     * CLASS_NAME is a constant that holds the canonical name for this class.
     */
    public static final String CLASS_NAME =
        AbstractButtonPresentationContext.class.getName();

    /**
     * Constructs a presentation context for a button.
     */
    protected AbstractButtonPresentationContext(AbstractButton button) {
        super(button);
    }
    
    /**
      * Returns the image for the button
      * @return String the image for the button
      */
    public String getImage() {
        // Every getter delegates to the live button, so values reflect the button's current state
        // rather than a copy taken at construction.
        return ((AbstractButton) getControl()).getImage();
    }
    
    /**
	 * Path to the image for the button
	 * @return String path to the image for the button
	 */
    public String getImageSrc() {
        return ((AbstractButton) getControl()).getImageSrc();
    }
    
    /**
	 * Rollover image name
	 * @return String rollover image name
	 */
    public String getRolloverImage() {
        return ((AbstractButton) getControl()).getRolloverImage();
    }
    
    /**
	 * Path to the rollover image for the button
	 * @return String path to the rollover image for the button
	 */
    public String getRolloverImageSrc() {
        return ((AbstractButton) getControl()).getRolloverImageSrc();
    }
    
    /**
	 * The AltText for this button
	 * @return String for the AltText of the button
	 */
    public String getAltText() {
        return ((AbstractButton) getControl()).getAltText();
    }
    
    /**
	 * The name of the this button
	 * @return String for the name of the button
	 */
    public String getName() {
        return ((AbstractButton) getControl()).getName();
    }
    
    /**
	 * The parent Window label
	 * @return String for the label of the parent Window
	 */
    public String getWindowLabel() {
        // Requires the button to have an enclosing Window; getWindow returns null otherwise.
        return ((AbstractButton) getControl()).getWindow().getLabel();
    }
    
    /**
	* The event param target for the button
	* @return String the event param target
	*/
    public String getEventParam() {
        return ((AbstractButton) getControl()).getEventParam();
    }
    
    /**
	  * The event string value for the button
	  */
    public String getEvent() {
        return ((AbstractButton) getControl()).getEvent();
    }

    /**
     * This method retrieves the AbstractButtonPresentationContext from the request.
     * @param request the servlet request that this context is exposed through
     * @return AbstractButtonPresentationContext an instance of the AbstractButtonPresentationContext holding the relavent properties for
     * this Button for this response
     */
    public static AbstractButtonPresentationContext getAbstractButtonPresentationContext(
            HttpServletRequest request) {
        // Reads the entry stored under CLASS_NAME, the same key getContextKey returns.
        return (AbstractButtonPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

    /**
     * True only when the nearest enclosing Window is a Portlet.
     */
    public boolean isParentPortlet() {
        boolean rb = false;
        Window parentWindow = getParentWindowControl();
        if (parentWindow != null && parentWindow instanceof Portlet) {
            rb = true;
        }
        return rb;
    }

    /**
     * Returns the parent Window presentation context.
     * @return WindowPresentationContext a Window presentation context 
     */
    public WindowPresentationContext getParentWindowPresentationContext() {
        Window window = getParentWindowControl();
        if (window != null) {
            return (WindowPresentationContext) window.getCachedPresentationContext();
        }
        return null;
    }

    /**
     * Unlike AbstractButton.getWindow, the result is not cached and the walk starts at the control
     * itself. It relies on some ancestor being a Window.
     */
    private Window getParentWindowControl() {
        UIControl control = getControl();
        while (!(control instanceof Window)) {
            control = control.getParent();
        }
        return (Window) control;
    }

    /**
      * This string uniquely identifies this class in the set of PresentationContext objects exposed during the lifecycle of a
      * servlet request.
      */
    protected String getContextKey() {
        // Must match the key used by getAbstractButtonPresentationContext, or request lookups miss
        // this context.
        return CLASS_NAME;
    }

}
