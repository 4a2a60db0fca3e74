package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationControl;

/**
 * Base class for Netuix buttons. 
 */
public abstract class AbstractButton
    extends PresentationControl
{

	/**
	 * Event url string for the button.
	 * @return String the event url string
	 */
	public abstract String getEvent();

	/**
	 * Event url parameter string for the button.
	 * @return String the event url parameter string
	 */
	public abstract String getEventParam();

	/**
	 * Path to the image for the button.
	 * @return String the path to the image for the button.
	 */
	public abstract String getImage();

	/**
	 * Path to the rollover image for the button.
	 * @return String the path to the rollover image for the button.
	 */
	public abstract String getRolloverImage();

	/**
	 * AltText for the button.
	 * @return String the AltText for the button.
	 */
	public abstract String getAltText();

    private String name;

    // Cache for getWindow()
    private Window window;

    /**
     * Constructs an AbstractButton of the specified name.
     * @param skeletonUri the skeleton markup to be used for this control
     * @param name the name of this control
     */
    public AbstractButton(String skeletonUri, String name) {
        // The second argument is "window:" plus the lower-cased name, e.g. "Close" gives
        // "window:close"; getName keeps the original case. A null name fails here.
        super(skeletonUri, "window:" + name.toLowerCase());
        this.name = name;
    }

    /**
     *  Registers the button with its parent window
     */
    protected void init() {
        // super.init runs first. The button must already have an enclosing Window, since
        // registration goes through getWindow.
        super.init();
        // register the button with the parent window 
        getWindow().registerButton(this);
    }

    /**
     * Returns the name of the button.
     */
    public String getName() {
        return name;
    }
    /**
     * Sets the name of the button.
     * @param name the name of the control.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the full path to the image used to indicate the AbstractButton
     * state in the default state.
     */
    public String getImageSrc() {
        return ButtonImageHelper.resolvePath(getImage(), getContext());
    }

    /**
     * Returns the full path to the image used to indicate the AbstractButton
     * in the rollover state.
     */
    public String getRolloverImageSrc() {
        return ButtonImageHelper.resolvePath(getRolloverImage(), getContext());
    }

    /**
     * Walks up the parents to the nearest Window and caches it. If none is found, null is returned
     * and the walk repeats on the next call. setWindow replaces the cached value.
     */
    public Window getWindow() {
        if (window == null) {
            UIControl uiControl = this;
            UIControl parent = uiControl.getParent();
            while (parent != null) {
                if (parent instanceof Window) {
                    window = (Window) parent;
                    break;
                }
                uiControl = parent;
                parent = uiControl.getParent();
            }
        }
        return window;
    }

	/**
	 * Set the Window outer control
	 * @param window the parent(outer) control
	 */
    public void setWindow(Window window) {
        this.window = window;
    }

	/**
	 * Adds the button's presentation properties to the disc context.
	 */
    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        // The cached presentation context must be an AbstractButtonPresentationContext; any other
        // type throws ClassCastException here.
        AbstractButtonPresentationContext presContext = (AbstractButtonPresentationContext) getCachedPresentationContext();
        discContext.addProperty("altText", presContext.getAltText());
        discContext.addProperty("image", presContext.getImageSrc());
        discContext.addProperty("name", presContext.getName());
        discContext.addProperty("rolloverImage", presContext.getRolloverImageSrc());
        return discContext;
    }

}
