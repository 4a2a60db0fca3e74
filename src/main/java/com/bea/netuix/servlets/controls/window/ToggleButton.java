package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.manager.Descriptor;

import java.io.IOException;
import java.io.Writer;

public abstract class ToggleButton extends AbstractButton {
    private static final String DEFAULT_SKELETON_URL =
        "togglebutton.jsp";

    /**
     * String and int forms of the same two events: "1"/1 activates, "0"/0 deactivates.
     */
    public static final String ACTIVATE_EVENT = "1";
    public static final String DEACTIVATE_EVENT = "0";
    public static final int ACTIVATE_EVENT_INT = 1;
    public static final int DEACTIVATE_EVENT_INT = 0;

    // toggleButton images and alt texts
    private String activateImage;
    private String deactivateImage;
    private String activateRolloverImage;
    private String deactivateRolloverImage;
    private String activateAltText;
    private String deactivateAltText;
    /**
     * Buttons start inactive until preRender decides otherwise.
     */
    private boolean isActive = false;
    
    public ToggleButton(String name) {
        this(DEFAULT_SKELETON_URL, name);
    }

    public ToggleButton(String skeletonUri, String name) {        
        super(skeletonUri, name);
    }

    /**
     * Writes nothing when rendering ends.
     */
    public void endRender(Writer writer) throws IOException, UIControlException {
    }

    /**
     * An active button shows its deactivate text and an inactive one its activate text; the image
     * getters below follow the same rule.
     */
    public String getAltText() {
        return isActive() ? getDeactivateAltText() :
                            getActivateAltText();
    }

    public String getImage() {
        return isActive() ? getDeactivateImage() :
                            getActivateImage();
    }

    public String getRolloverImage() {
        return isActive() ? getDeactivateRolloverImage() :
                            getActivateRolloverImage();
    }

    /**
     * Get an image for the state button when the state button is active.
     * @return the image URI
     */
    public String getActivateImage() {
        return activateImage;
    }

    /**
     * Set an image for the state button when the state button is active.
     * @param stateImage
     */
    public void setActivateImage(String stateImage) {
        this.activateImage = stateImage;
    }

    /**
     * Get an image for the state button when the state button is not active.
     * @return the image URI
     */
    public String getDeactivateImage() {
        return deactivateImage;
    }

    /**
     * Set an image for the state button when the state button is not active.
     * @param stateImage
     */
    public void setDeactivateImage(String stateImage) {
        this.deactivateImage = stateImage;
    }

    /**
     * Get an alt text for the state button when the state button is active.
     * @return the alt text
     */
    public String getActivateAltText() {
        return activateAltText;
    }

    /**
     * Set an alt text image for the state button when the state button is active.
     * @param activateAltText The alt text to set
     */
    public void setActivateAltText(String activateAltText) {
        this.activateAltText = activateAltText;
    }

    /**
     * Get an alt text for the state button when the state buton is not active.
     * @return the alt text
     */
    public String getDeactivateAltText() {
        return deactivateAltText;
    }

    /**
     * Set an alt text for the state button when the state button is not active.
     * @param deactivateAltText
     */
    public void setDeactivateAltText(String deactivateAltText) {
        this.deactivateAltText = deactivateAltText;
    }

    /**
     * Returns a rollover image of this control when the control has been activated.
     * If no icon has been assigned, null is returned.
     * @return the URL
     */
    public String getActivateRolloverImage() {
        return activateRolloverImage;
    }

    /**
     * Sets the rollover image of the button when the control has been activated.
     * Use relative url with respect to skeleton root.
     * @param activateRolloverImage
     */
    public void setActivateRolloverImage(String activateRolloverImage) {
        this.activateRolloverImage = activateRolloverImage;
    }

    /**
     * Get the rollover image of this control when the control has not been activated.
     * @return the URL
     */
    public String getDeactivateRolloverImage() {
        return deactivateRolloverImage;
    }

    /**
     * Sets the rollover image of this control when the control has not been activated.
     * Use relative url with respect to skeleton root.
     * @param deactivateRolloverImage
     */
    public void setDeactivateRolloverImage(String deactivateRolloverImage) {
        this.deactivateRolloverImage = deactivateRolloverImage;
    }

    /**
     * Get a flag to determine if the button state is active.
     * @return true if active. false otherwise.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Set a flag to indicate the button state
     * @param isActive set to true to activate the button else set to false.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public PresentationContext getPresentationContext() {
        return new ToggleButtonPresentationContext(this);
    }

    public String toString() {
        if (getWindow() == null) {
            return "ToggleButton Control: Parent Window: null";
        }else{
            return "ToggleButton Control: Parent Window: " +
                getWindow().getLabel() +
                " is active: " + isActive();
        }
    }

    /**
     * Initialize the ToggleButton with data from the input Descriptor.
     *
     * Image and alt text values set by the implementing subclass take prescedence
     * over the properties defined within the passed decriptor.
     *
     * @param d Descriptor
     */
    protected void init(Descriptor d)
    {
        if (d != null)
        {
            if (getActivateImage() == null)
            {
                setActivateImage(d.getActivateImage());
            }
            if (getDeactivateImage() == null)
            {
                setDeactivateImage(d.getDeactivateImage());
            }
            if (getActivateAltText() == null)
            {
                setActivateAltText(d.getActivateAltText());
            }
            if (getDeactivateAltText() == null)
            {
                setDeactivateAltText(d.getDeactivateAltText());
            }
        }
    }
}
