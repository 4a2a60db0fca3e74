package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.UIControlData;

/**
 * One entry of a titlebar button order: the name of a titlebar button.
 */
public class NamedButton extends UIControlData {

    /**
     * This is null until setName is called.
     */
    private String name;

    public NamedButton() {
    }

    /**
     * @return the button name, compared with the button names ignoring case
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
