/*
 * Window state capability that is written to and read from control state as a code from
 * WindowCapabilities.capabilityCodes, and tested against the standard minimized, maximized and
 * normal states by string form.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.Capability;

import java.io.Serializable;

/**
 * Reusable state for a Window.
 */
public class WindowState
        extends Capability
        implements Serializable {

    public WindowState(String name) {
        super(name);
    }


    protected WindowState(ControlStateReader reader) {
        super(reader);
        // The stored code is looked up in capabilityCodes with no fallback, so a code absent from
        // the table leaves a null name.
        setName((String) WindowCapabilities.capabilityCodes.get(reader.readString()));
    }


    protected void write(ControlStateWriter writer) {
        writer.writeString((String) WindowCapabilities.capabilityCodes.get(getName()));
    }


    /**
     * Returns true if this state is WindowCapabilities.MINIMIZED
     */
    public boolean isMinimized() {
        // Compares string forms, so any WindowState whose toString matches MINIMIZED counts, not
        // only that instance.
        return WindowCapabilities.MINIMIZED.toString().equals(toString());
    }


    /**
     * Returns true if this state is WindowCapabilities.MAXIMIZED
     */
    public boolean isMaximized() {
        return WindowCapabilities.MAXIMIZED.toString().equals(toString());
    }


    /**
     * Returns true if this state is WindowCapabilities.NORMAL
     */
    public boolean isNormal() {
        return WindowCapabilities.NORMAL.toString().equals(toString());
    }


    public Object clone() {
        // Only the name is copied, since it is the only state this class sets.
        WindowState newWindowState = new WindowState(getName());
        return newWindowState;
    }
}
