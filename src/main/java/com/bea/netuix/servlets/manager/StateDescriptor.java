package com.bea.netuix.servlets.manager;

/**
 * Describes the button of a window state (e.g. minimized, maximized) in one locale.
 */
public class StateDescriptor extends Descriptor {
    /**
     * Adds nothing to Descriptor; the type alone marks the button as a state button.
     */
    public StateDescriptor(String name, String deactivateImage, String activateImage,
                           String deactivateAltText, String activateAltText) {
        super(name, deactivateImage, activateImage, deactivateAltText, activateAltText);
    }
}
