package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.PresentationContext;

/**
 * Base class for Netuix buttons. 
 */
public abstract class Button
    extends AbstractButton
{

    /**
     * Plain holders for the values AbstractButton declares abstract. All are null until their
     * setters run, and getImageSrc and getRolloverImageSrc resolve whatever is stored here.
     */
    private String mImage;
    private String mRolloverImage;
    private String mAltText;

    /**
     * @param skeletonUri the skeleton markup to be used for this control
     * @param name the name of this control
     */
    public Button(String skeletonUri, String name) {
        super(skeletonUri, name);
    }

    /**
     * Returns the AltText for this AbstractButton.
     */
    public String getAltText() {
        return mAltText;
    }

    /**
	 * Returns the image for the button
	 * @return String the image for the button
	 */
    public String getImage() {
        return mImage;
    }

    /**
     * Path to the rollover image for the button
	 * @return String path to the rollover image for the button
	 */
    public String getRolloverImage() {
        return mRolloverImage;
    }

    /**
     * Sets the AltText for this button
     * @param altText the AltText for this control
     */
    public void setAltText(String altText) {
        mAltText = altText;
    }
    
    /**
     * Sets the path to the default image
     * @param image the path to the default image for this control
     */
    public void setImage(String image) {
        mImage = image;
    }

    /**
     * Sets the path to the rollover image for this control
     * @param rolloverImage the path to the rollover image for this control
     */
    public void setRolloverImage(String rolloverImage) {
        mRolloverImage = rolloverImage;
    }

    /**
     * Returns the presentation context for this control
     */
    public PresentationContext getPresentationContext() {
        // Builds a new context on every call. getDiscContext casts the cached context to
        // AbstractButtonPresentationContext, so the type returned here must be compatible with it.
        return new ButtonPresentationContext(this);
    }

}
