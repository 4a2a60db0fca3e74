package com.bea.netuix.servlets.manager;

/**
 * The look of a window button for one state or mode, in one locale: its name, the images shown
 * to activate and deactivate it, and their alternate texts. Any of the images and texts may be
 * null when netuix-config.xml gives none.
 */
public abstract class Descriptor {
    /**
     * Every field is set once in the constructor, so a descriptor does not change after it is
     * built.
     */
    private final String name;
    private final String deactivateImage;
    private final String activateImage;
    private final String deactivateAltText;
    private final String activateAltText;

    /**
     * Protected, so only subclasses create descriptors. The deactivate image and text come before
     * the activate ones.
     */
    protected Descriptor(String name, String deactivateImage, String activateImage,
                         String deactivateAltText, String activateAltText) {
        this.name = name;
        this.deactivateImage = deactivateImage;
        this.activateImage = activateImage;
        this.deactivateAltText = deactivateAltText;
        this.activateAltText = activateAltText;
    }

    public String getName() {
        return name;
    }

    public String getActivateImage() {
        return activateImage;
    }

    public String getDeactivateImage() {
        return deactivateImage;
    }

    public String getActivateAltText() {
        return activateAltText;
    }

    public String getDeactivateAltText() {
        return deactivateAltText;
    }

    /**
     * Shows the concrete subclass and the name, e.g. ModeDescriptor[edit]; the images and texts
     * are left out.
     */
    public String toString() {
        return getClass().getName() + "[" + name + "]";
    }
}
