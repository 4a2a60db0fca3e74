package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.AttributeRenderer;

import java.io.IOException;
import java.io.Writer;

/**
 * Class to render the attributes for the Content section of a Window as part
 * of a presentation context.
 * 
 */
public class ContentAttributeRenderer<T extends WindowPresentationContext> extends AttributeRenderer
{

    private T owner;

    private String defaultPresentationClass;
    private String defaultPresentationStyle;

    /**
     * owner must not be null, because every render call reads the content class and style from it.
     */
    public ContentAttributeRenderer(T owner)
    {
        assert owner != null;
        this.owner = owner;
    }

    /**
     * Gets the default CSS class.
     *
     * @return The default CSS class.
     */
    public String getDefaultPresentationClass()
    {
        return defaultPresentationClass;
    }

    /**
     * Sets the default CSS class.
     *
     * @param defaultPresentationClass The default CSS class.
     */
    public void setDefaultPresentationClass(String defaultPresentationClass)
    {
        this.defaultPresentationClass = defaultPresentationClass;
    }

    /**
     * Gets the default CSS style attribute.
     *
     * @return The default CSS style attribute.
     */
    public String getDefaultPresentationStyle()
    {
        return defaultPresentationStyle;
    }

    /**
     * Sets the default CSS style attribute.
     *
     * @param defaultPresentationStyle The default CSS style attribute.
     */
    public void setDefaultPresentationStyle(String defaultPresentationStyle)
    {
        this.defaultPresentationStyle = defaultPresentationStyle;
    }

    /**
     * {@inheritDoc}
     */
    public void render(Writer out) throws IOException
    {
        renderCommonAttributes(out);
    }

    /**
     * Renders the common attributes for the Content element
     *
     * @param out the writer to write the attributes
     * @throws IOException
     */
    public void renderCommonAttributes(Writer out) throws IOException
    {
        // The owner's content class and style are each passed together with this renderer's
        // default, which is null until set.
        renderAttribute(out, "class", getOwner().getContentPresentationClass(),
                this.getDefaultPresentationClass());
        renderAttribute(out, "style", getOwner().getContentPresentationStyle(),
                this.getDefaultPresentationStyle());
    }

    protected T getOwner()
    {
        return owner;
    }

}
