package com.bea.netuix.servlets.manager;

/**
 * Describes the button of a window mode (e.g. edit, help) in one locale.
 */
public class ModeDescriptor extends Descriptor {
    /**
     * Adds nothing to Descriptor; the type alone marks the button as a mode button.
     */
    public ModeDescriptor(String name, String deactivateImage, String activateImage,
                          String deactivateAltText, String activateAltText) {
        super(name, deactivateImage, activateImage, deactivateAltText, activateAltText);
    }
}
