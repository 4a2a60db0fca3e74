package com.bea.netuix.servlets.controls.portlet.userproperty;

import com.bea.netuix.nf.UIControlData;

/**
 * Creation data for one user property named inside a portlet's required user properties.
 */
public class SpecifiedPropertyControlData extends UIControlData {
    /**
     * A fixed serial version keeps serialized data readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the name of the required user property.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
