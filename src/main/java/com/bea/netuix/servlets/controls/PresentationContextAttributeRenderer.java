package com.bea.netuix.servlets.controls;

import java.io.IOException;
import java.io.Writer;

/**
 * A rendering component that handles the case - all too common - where a
 * HTML element has system-wide id, class, and style attributes from the
 * presentation and maybe some defaults. 
 * 
 * @param <T> The owning context of this class.
 *
 */
public class PresentationContextAttributeRenderer<T extends PresentationContext> extends AttributeRenderer {
    
    /**
     * The owner is fixed at construction. The non-null assert only runs with assertions enabled.
     */
    private T owner;
    
    /**
     * All defaults are null until their setters are called.
     */
    private String defaultPresentationId;
    private String defaultPresentationClass;
    private String defaultPresentationStyle;

    /**
     * Creates a renderer for the specified owner.
     * 
     * @param owner this renderer's owning PresentationContext instance
     */
    public PresentationContextAttributeRenderer(T owner) {
        assert (owner != null) : "owner may not be null";
        this.owner = owner;
    }

    
    /**
     * @return Returns the default presentation ID for the associated html element
     */
    public String getDefaultPresentationId() {
        return this.defaultPresentationId;
    }


    /**
     * @param defaultPresentationId the default presentation ID for the associated html element
     */
    public void setDefaultPresentationId(String defaultPresentationId) {
        this.defaultPresentationId = defaultPresentationId;
    }


    /**
     * @return the default presentation class for the associated html element
     */
    public String getDefaultPresentationClass() {
        return this.defaultPresentationClass;
    }


    /**
     * @param defaultPresentationClass the default presentation class for the associated html element
     */
    public void setDefaultPresentationClass(String defaultPresentationClass) {
        this.defaultPresentationClass = defaultPresentationClass;
    }


    /**
     * @return the default presentation style for the associated html element
     */
    public String getDefaultPresentationStyle() {
        return this.defaultPresentationStyle;
    }


    /**
     * @param defaultPresentationStyle the default presentation style for the associated html element
     */
    public void setDefaultPresentationStyle(String defaultPresentationStyle) {
        this.defaultPresentationStyle = defaultPresentationStyle;
    }
    
    /**
     * This specific implementation of this class only renders the 
     * common attributes (presentation id, css class, and style) 
     * in that order.
     * 
     * @see AttributeRenderer#render(java.io.Writer)
     */
    public void render(Writer out) throws IOException {
        // Subclasses can override render to add element-specific attributes and call
        // renderCommonAttributes for the shared ones.
        renderCommonAttributes(out);
    }
    
    /**
     * @param out the Writer to use when rendering to the client
     * @throws IOException if a problem occurs with writing this output
     */
    public void renderCommonAttributes(Writer out) throws IOException {
        // The order id, class, style sets the attribute order in the output. Each call passes the
        // owner's value first and the default second, and the owner's values are read fresh on
        // every render.
        renderAttribute(out, "id", getOwner().getPresentationId(), 
            getDefaultPresentationId());
        renderAttribute(out, "class", getOwner().getPresentationClass(), 
            getDefaultPresentationClass());
        renderAttribute(out, "style", getOwner().getPresentationStyle(), 
            getDefaultPresentationStyle());
    }
        
    
    /**
     * @return the owning PresentationContext of this attribute renderer
     */
    protected T getOwner() {
        return this.owner;
    }

}
