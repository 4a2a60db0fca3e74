package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.Capability;

/** Defines the capability of a Window to display different type of content. */
public class WindowMode
        extends Capability {

    /**
     * contentUri may be null.
     */
    public WindowMode(String name, String contentUri) {
        super(name);
        this.contentUri = contentUri;
    }


    /**
     * The fields must be read in exactly the order write() emits them, after whatever
     * super(reader) consumes. errorUri is not in the stream, so it stays null.
     */
    protected WindowMode(ControlStateReader reader) {
        super(reader);

        String str = reader.readString();
        // Codes found in capabilityCodes are mapped back to names. Anything not in the map is used
        // as the name unchanged.
        str = (WindowCapabilities.capabilityCodes.containsKey(str)) ? (String) WindowCapabilities.capabilityCodes.get(str) : str;
        setName(str);

        str = reader.readString();
        // null is stored as the literal text "null". A real value of "null" therefore reads back
        // as null.
        str = (str.equals("null")) ? null : str;
        setContentUri(str);

        str = reader.readString();
        str = (str.equals("null")) ? null : str;
        setBackingFile(str);

        threadsafe = reader.readBoolean();

        str = reader.readString();
        str = (str.equals("null")) ? null : str;
        setCurrentContentUri(str);

        String _action = reader.readString();
        _action = (_action.equals("null")) ? null : _action;
        setAction(_action);

        String _refreshAction = reader.readString();
        _refreshAction = (_refreshAction.equals("null")) ? null : _refreshAction;
        setRefreshAction(_refreshAction);
    }


    /**
     * Gets the contentUri for this Window mode
     */
    public String getContentUri() {
        return contentUri;
    }


    /**
     * Sets the contentUri for this Window mode
     */
    public void setContentUri(String contentUri) {
        //The contentUri can have a null value. This is ok. This as a mode that is undefined/unstarted.
        this.contentUri = contentUri;
    }


    /**
     * Gets the errorUri for this Window mode
     */
    public String getErrorUri() {
        return errorUri;
    }


    /**
     * Sets the errorUri for this Window mode
     */
    public void setErrorUri(String errorUri) {
        //The errorUri can have a null value. This is ok.
        this.errorUri = errorUri;
    }


    /**
     * Gets the currentContentUri for this Window mode
     */
    public String getCurrentContentUri() {
        return currentContentUri;
    }


    /**
     * Sets the currentContentUri for this Window mode
     */
    public void setCurrentContentUri(String currentContentUri) {
        //The currentContentUri can have a null value. This is ok.
        this.currentContentUri = currentContentUri;
    }


    /**
     * Get the backingFile for this Window mode
     */
    public String getBackingFile() {
        return backingFile;
    }


    /**
     * Set the backingFile for this Window mode
     */
    public void setBackingFile(String backingFile) {
        //The backing file can have a null value. This is ok.
        this.backingFile = backingFile;
    }


    public Object clone() {
        WindowMode newMode = new WindowMode(getName(), getContentUri());
        newMode.setCurrentContentUri(getCurrentContentUri());
        newMode.setAction(getAction());
        newMode.setRefreshAction(getRefreshAction());
        newMode.setErrorUri(getErrorUri());
        newMode.setBackingFile(getBackingFile());
        newMode.setThreadsafe(isThreadsafe());
        return newMode;
    }


    /**
     * This overloads equals(Object) rather than overriding it, so it runs only when the argument's
     * static type is WindowMode. backingFile and threadsafe are not compared.
     */
    public boolean equals(WindowMode windowMode) {
        if (!super.equals(windowMode)) {
            return false;
        }

        if (action != null ? !action.equals(windowMode.action) : windowMode.action != null) {
            return false;
        }
        if (refreshAction != null ? !refreshAction.equals(windowMode.refreshAction) : windowMode.refreshAction != null) {
            return false;
        }
        if (contentUri != null ? !contentUri.equals(windowMode.contentUri) : windowMode.contentUri != null) {
            return false;
        }
        if (currentContentUri != null ? !currentContentUri.equals(windowMode.currentContentUri) : windowMode.currentContentUri != null) {
            return false;
        }
        if (errorUri != null ? !errorUri.equals(windowMode.errorUri) : windowMode.errorUri != null) {
            return false;
        }

        return true;
    }


    public String toString() {
        return super.toString() + " Content Uri: " + contentUri + " Current content Uri: " + currentContentUri + " Action: " + action + " Refresh Action: " + refreshAction;
    }


    /**
     * Get the action assigned to this WindowMode.
     */
    public String getAction() {
        return action;
    }


    /**
     * Assign an action to this WindowMode.
     */
    public void setAction(String action) {
        this.action = action;
    }


    /**
     * Get the refresh action assigned to this WindowMode.
     */
    public String getRefreshAction() {
        return refreshAction;
    }


    /**
     * Assign a refresh action to this WindowMode.
     */
    public void setRefreshAction(String refreshAction) {
        this.refreshAction = refreshAction;
    }

    /**
     * Returns the threadsafe flag of this WindowMode.
     *
     * @return true if this mode is marked threadsafe.
     */
    public boolean isThreadsafe() {
        return threadsafe;
    }

    /**
     * Sets whether this WindowMode is threadsafe.
     *
     * @param threadsafe true if this mode is marked threadsafe.
     */
    public void setThreadsafe(boolean threadsafe) {
        this.threadsafe = threadsafe;
    }


    /**
     * The order here is the wire format read by WindowMode(ControlStateReader). Keep both in step.
     */
    protected void write(ControlStateWriter writer) {
        // Names found in capabilityCodes are written as their mapped codes, and any other name is
        // written as is. Null strings are written as "null".
        writer.writeString(WindowCapabilities.capabilityCodes.containsKey(getName()) ? (String) WindowCapabilities.capabilityCodes.get(getName()) : getName());
        writer.writeString((getContentUri() == null) ? "null" : getContentUri());
        writer.writeString((getBackingFile() == null) ? "null" : getBackingFile());
        writer.writeBoolean(threadsafe);
        writer.writeString((getCurrentContentUri() == null) ? "null" : getCurrentContentUri());
        writer.writeString((getAction() == null) ? "null" : getAction());
        writer.writeString((getRefreshAction() == null) ? "null" : getRefreshAction());
    }


    private String contentUri;
    private String errorUri;
    private String currentContentUri;
    private String action;
    private String refreshAction;
    private String backingFile;
    private boolean threadsafe;
}
