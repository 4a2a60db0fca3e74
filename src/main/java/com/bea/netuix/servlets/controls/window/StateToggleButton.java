package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;
import com.bea.p13n.util.debug.Debug;

import java.util.Enumeration;

/**
 * This class represents a Window state toggle button for a Portal
 * window.  It subclasses from ToggleButton in order to provide a more
 * explicit API used by Portal windows.
 *
 * @see WindowState
 */
public class StateToggleButton extends ToggleButton implements IStateButton {
    private static final Debug debug = Debug.getInstance(StateToggleButton.class);

    private WindowState windowState;

    /**
     * Constructor
     *
     * @param name
     */
    public StateToggleButton(String name)
    {
        super(name);
    }
    
    /**
     * Constructor
     *
     * @param skeletonUri
     * @param name
     */
    public StateToggleButton(String skeletonUri, String name)
    {
        super(skeletonUri, name);
    }

    /**
     * @see com.bea.netuix.servlets.controls.window.AbstractButton#init()
     */
    protected void init()
    {
        // The window state is set before the descriptor lookup, so it is in place even when no
        // descriptor matches.
        super.init();

        setWindowState(new WindowState(getName()));

        Enumeration locales =
            getContext().getL10nResourceManager().getPreferredLocales(
                getContext().getServletRequest());
        StateDescriptor windowDescriptor = AppDescriptor.getInstance().getStateDescriptor(locales, getName());
        init(windowDescriptor);
    }

    /**
     * Overridden to process the status of the StateToggleButton in the
     * render cycle.  This method sets the state of the button by
     * examining the state of the parent window and the current
     * capability of this button.
     */
    protected void preRender()
    {
        super.preRender();

        // A button already hidden is left hidden, and its active flag is not changed.
        if (!isVisible())
        {
            return;
        }
        
        boolean isParentCapable = getWindow().isCapable(getWindowState());
        if (debug.ON)
        {
            debug.out(
                "Parent window <"
                    + getWindow()
                    + "> for StateToggleButton <"
                    + this
                    + "> isCapable <"
                    + isParentCapable
                    + ">.");
        }

        // NORMAL is checked before the own-state match, so a "normal" button is never active.
        WindowState windowsState = getWindow().getWindowState();
        if (windowsState == null)
        {
            setVisible(isParentCapable);
            setActive(false);
        }
        else if (windowsState.equals(WindowCapabilities.NORMAL))
        {
            // NORMAL state: the button stays inactive
            setVisible(isParentCapable);
            setActive(false);
        }
        else if (windowsState.equals(getWindowState()))
        {
            // The window is in this button's state, activate so that the
            // button restores the window.
            setVisible(isParentCapable);
            setActive(true);
        }
        else
        {
            // This implies capabilities do not match.
            setVisible(isParentCapable);
            setActive(false);
        }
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
     * Only a fresh instance is returned, with no fields copied; it is null if instantiation fails.
     */
    public Object clone()
    {
        StateToggleButton clone = null;
        try
        {
            clone = (StateToggleButton) getClass().newInstance();
        }
        catch (InstantiationException e)
        {
            NetUIxLoggerFactory.getLogger().logTaskException(
                "clone",
                this.getClass().getName(),
                e);
        }
        catch (IllegalAccessException e)
        {
            NetUIxLoggerFactory.getLogger().logTaskException(
                "clone",
                this.getClass().getName(),
                e);
        }
        return clone;
    }

    public String getEventParam()
    {
        return "_state";
    }

    public String getEvent()
    {
        // When active, clicking asks for "normal", e.g. a "maximized" button on a maximized window
        // sends "normal"; otherwise it sends its own state name.
        return isActive() ? WindowCapabilities.NORMAL.getName() : getName();
    }

    public String toString()
    {
        return super.toString() + "Window state: " + getWindowState();
    }
}
