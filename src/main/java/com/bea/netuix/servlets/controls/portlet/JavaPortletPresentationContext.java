/*
 * Holds a content presentation style and class for a Java portlet, and its getters return these
 * fields in place of the superclass values. The fields are filled only through the protected
 * setters and stay null until set.
 */
package com.bea.netuix.servlets.controls.portlet;

/**
 * PresentationContext for JavaPortlets
 * 
 * 
 */
public class JavaPortletPresentationContext extends PortletPresentationContext {
    private String contentPresentationStyle;
    private String contentPresentationClass;
    
    public JavaPortletPresentationContext(JavaPortlet control) {
        super(control);
    }

    protected void setContentPresentationStyle(String contentPresentationStyle) {
        this.contentPresentationStyle = contentPresentationStyle;
    }
    
    @Override
    public String getContentPresentationClass() {
        return contentPresentationClass;
    }

    protected void setContentPresentationClass(String contentPresentationClass) {
        this.contentPresentationClass = contentPresentationClass;
    }

    @Override
    public String getContentPresentationStyle() {
        return contentPresentationStyle;
    }
}
