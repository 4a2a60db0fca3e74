package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;
import com.bea.p13n.util.debug.Debug;

import java.util.Enumeration;

/**
 * This class represents a Window state button for a Portal
 * window.  It subclasses from Button in order to provide a more
 * explicit API used by Portal windows.
 *
 * @see Button
 * @see WindowState
 */
public class StateButton extends Button implements IStateButton {
    private static final Debug debug = Debug.getInstance(StateButton.class);

    private WindowState windowState;


    public StateButton(String skeletonUri, String name) {
        super(skeletonUri, name);
    }

    /**
     * A plain button has one state, so only the descriptor's activate image and alt text are used.
     * They are applied only where nothing was set before, and only when a descriptor exists for
     * the current locales.
     */
    protected void init() {
        super.init();

        Enumeration locales =
            getContext().getL10nResourceManager().getPreferredLocales(
                getContext().getServletRequest());
        StateDescriptor windowDescriptor =
            AppDescriptor.getInstance().getStateDescriptor(locales, getName());

        if (windowDescriptor != null) {
            if (getImage() == null) {
                setImage(windowDescriptor.getActivateImage());
            }
            if (getAltText() == null) {
                setAltText(windowDescriptor.getActivateAltText());
            }
        }

        // The state is named after the button, so "maximized" yields WindowState "maximized".
        setWindowState(new WindowState(getName()));
    }

    /**
     * Overridden to process the status of the StateButton in the
     * render cycle.  The button is visible only if the parent window
     * is capable of this button's state.
     */
    protected void preRender() {
        // Unlike the toggle buttons, visibility is recomputed on every render, even if the button
        // was hidden before, and no active state is kept.
        super.preRender();

        boolean isParentCapable = getWindow().isCapable(getWindowState());
        if (debug.ON) {
            debug.out("Parent window <" + getWindow() +
                      "> for StateToggleButton <" + this +
                      "> isCapable <" + isParentCapable + ">.");
        }
        setVisible(isParentCapable);
    }

    /**
     * Get the window state of this button
     * @return the window state
     */
    public WindowState getWindowState()
    {
        return windowState;
    }

    /**
     * Set the window state of this button
     * @param state The WindowState to set
     */
    public void setWindowState(WindowState state)
    {
        this.windowState = state;
    }

    /**
     * No fields are copied. If reflective instantiation fails, the exception is logged and null is
     * returned.
     */
    public Object clone()
    {
        StateButton clone = null;
        try {
            clone = (StateButton)getClass().newInstance();
        }
        catch (InstantiationException e) {
            NetUIxLoggerFactory.getLogger().logTaskException(
                "clone", this.getClass().getName(), e);
        }
        catch (IllegalAccessException e) {
            NetUIxLoggerFactory.getLogger().logTaskException(
                "clone", this.getClass().getName(), e);
        }
        return clone;
    }

    public String getEventParam() {
        return "_state";
    }

    public String getEvent() {
        // The event is always the button's own state name, whatever the window's current state.
        return getName();
    }

    public String toString() {
        return super.toString() + "Window state: " + getWindowState();
    }
}
