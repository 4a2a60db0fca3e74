/*
 * Builds a window-mode toggle button whose active flag tracks whether the parent window is
 * currently in this button's mode. init assembles a WindowMode from the content URI, action,
 * refresh action, backing file, threadsafe flag and error URI, so those setters must run before
 * init. init then fills still-unset images and alt texts from the locale-specific mode descriptor.
 * preRender sets the button's visibility and active flag from the parent window, and getEvent then
 * sends "view" when the button is active, or the button's own name otherwise, under the "_mode"
 * parameter.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.ModeDescriptor;
import com.bea.p13n.util.debug.Debug;

import java.util.Enumeration;

/**
 * This class represents a Window mode toggle button for a Portal
 * window.  It subclasses from ToggleButton in order to provide a more
 * explicit API used by Portal windows.
 *
 * @see WindowMode
 */
public class ModeToggleButton extends ToggleButton implements IModeButton {
    private static final Debug debug = Debug.getInstance(ModeToggleButton.class);

    /**
     * Built in init from this button's name and the other fields, then compared by name against
     * the parent window's mode in preRender.
     */
    private WindowMode windowMode;
    private String contentUri;
    private String errorUri;
    private String backingFile;
    private boolean threadsafe;
    private String action;
    private String refreshAction;

    public ModeToggleButton()
    {
        // The no-argument form is the one clone reaches through getClass().newInstance(); the name
        // starts as an empty string.
        this("");
    }

    public ModeToggleButton(String name)
    {
        super(name);
    }

    public ModeToggleButton(String skeletonUri, String name) {
        super(skeletonUri, name);
    }

    protected void init() {
        super.init();

        WindowMode wm = new WindowMode(getName(), getContentUri());
        // Action and refresh action are passed on only when set, so a null keeps whatever the new
        // WindowMode holds by default; the remaining three values are copied even when null or
        // false.
        if (getAction() != null) {
            wm.setAction(getAction());
        }
        if (getRefreshAction() != null) {
            wm.setRefreshAction(getRefreshAction());
        }
        wm.setBackingFile(backingFile);
        wm.setThreadsafe(threadsafe);
        wm.setErrorUri(getErrorUri());
        setWindowMode(wm);

        // The descriptor is looked up for the request's preferred locales and this button's name;
        // init(Descriptor) fills only images and alt texts that are still null and does nothing
        // for a null descriptor.
        Enumeration locales =
            getContext().getL10nResourceManager().getPreferredLocales(
                getContext().getServletRequest());
        ModeDescriptor windowDescriptor =
            AppDescriptor.getInstance().getModeDescriptor(locales, getName());
        init(windowDescriptor);
    }

    /**
     * Overridden to process the status of the ModeToggleButton in the
     * render cycle.  This method sets the state of the button by
     * examining the state of the parent window and the current
     * capability of this button.
     */
    protected void preRender() {
        super.preRender();

        // A button already hidden by the superclass stays hidden; otherwise every branch sets
        // visibility to whether the parent window supports this mode, and only the active flag
        // differs.
        if (isVisible()) {
            boolean isParentCapable = getWindow().isCapable(getWindowMode());
            if (debug.ON) {
                debug.out("Parent window <" + getWindow() +
                          "> for ModeToggleButton <" + this +
                          "> isCapable <" + isParentCapable + ">.");
            }

            WindowMode windowsMode = getWindow().getWindowMode();
            // A window with no mode leaves the button inactive.
            if (windowsMode == null) {
                setVisible(isParentCapable);
                setActive(false);
            } else if (windowsMode.getName().equals(
                WindowCapabilities.VIEW.getName())) {
                
                // This branch is tested before the name match, so a "view" button shown on a
                // window in view mode stays inactive.
                setVisible(isParentCapable);
                setActive(false);
            } else if (windowsMode.getName().equals(
                getWindowMode().getName())) {
                
                // Example: the window is in "edit" and this button is "edit", so the button
                // becomes active and getEvent returns "view".
                setVisible(isParentCapable);
                setActive(true);
            } else {
                // This implies capabilities do not match.
                setVisible(isParentCapable);
                setActive(false);
            }
        }
    }

    /**
     * Get the window mode of this button
     * @return the window mode
     */
    public WindowMode getWindowMode()
    {
        return windowMode;
    }

    /**
     * Set the window mode of this button
     * @param state The WindowMode to set
     */
    public void setWindowMode(WindowMode state)
    {
        this.windowMode = state;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getErrorUri() {
        return errorUri;
    }

    public void setErrorUri(String errorUri) {
        this.errorUri = errorUri;
    }

    public String getBackingFile() {
        return backingFile;
    }

    public void setBackingFile(String backingFile) {
        this.backingFile = backingFile;
    }

    public Object clone()
    {
        // Stays null and is returned as null if reflective construction fails; the failure is only
        // logged.
        ModeToggleButton clone = null;
        try {
            clone = (ModeToggleButton)getClass().newInstance();
            // Content URI, action and refresh action are copied to the new instance; the other
            // fields keep their defaults until set.
            clone.setContentUri(contentUri);
            clone.setAction(getAction());
            clone.setRefreshAction(getRefreshAction());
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
        return "_mode";
    }

    public String getEvent() {
        // Example: an inactive "help" button sends "help" to enter that mode; once active it sends
        // "view" to leave it.
        return isActive() ? WindowCapabilities.VIEW.getName() : getName();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getRefreshAction() {
        return refreshAction;
    }

    public void setRefreshAction(String refreshAction) {
        this.refreshAction = refreshAction;
    }

    public boolean isThreadsafe() {
        return threadsafe;
    }

    public void setThreadsafe(boolean threadsafe) {
        this.threadsafe = threadsafe;
    }

    public String toString() {
        return super.toString() + "Window mode: " + getWindowMode();
    }
}
