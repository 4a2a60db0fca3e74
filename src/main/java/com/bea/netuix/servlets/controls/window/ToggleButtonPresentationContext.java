/*
 * Read-only presentation wrapper over a ToggleButton: each getter casts the control and returns
 * its current value. getImage, getAltText and getRolloverImage follow the button's active flag at
 * call time. Example: an active button yields its deactivate image and alt text. The control's
 * preRender, which sets that flag, must therefore run before a page reads these values.
 */
package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.ControlContext;

import javax.servlet.http.HttpServletRequest;

public class ToggleButtonPresentationContext extends AbstractButtonPresentationContext {

    protected ToggleButtonPresentationContext(ToggleButton toggleButton) {
        super(toggleButton);
    }

    public String getActivateImage() {
        return ((ToggleButton)getControl()).getActivateImage();
    }

    public String getDeactivateImage() {
        return ((ToggleButton)getControl()).getDeactivateImage();
    }

    public String getImage() {
        return ((ToggleButton)getControl()).getImage();
    }

    public String getImageSrc() {
        return ((ToggleButton)getControl()).getImageSrc();
    }

    public String getActivateRolloverImage() {
        return ((ToggleButton)getControl()).getActivateRolloverImage();
    }

    public String getDectivateRolloverImage() {
        return ((ToggleButton)getControl()).getDeactivateRolloverImage();
    }

    public String getRolloverImage() {
        return ((ToggleButton)getControl()).getRolloverImage();
    }

    public String getRolloverImageSrc() {
        return ((ToggleButton)getControl()).getRolloverImageSrc();
    }

    public String getActivateAltText() {
        return ((ToggleButton)getControl()).getActivateAltText();
    }

    public String getDeactivateAltText() {
        return ((ToggleButton)getControl()).getDeactivateAltText();
    }

    public String getAltText() {
        return ((ToggleButton)getControl()).getAltText();
    }

    public boolean isActive() {
        return ((ToggleButton)getControl()).isActive();
    }

    /**
     * Looked up under AbstractButtonPresentationContext.CLASS_NAME, since this class declares no
     * key of its own here.
     */
    public static ToggleButtonPresentationContext getToggleButtonPresentationContext(HttpServletRequest request) {
        return (ToggleButtonPresentationContext)ControlContext.getContextFromRequest(AbstractButtonPresentationContext.CLASS_NAME, request);
    }
}
