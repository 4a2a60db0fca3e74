package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

public class BodyAttributeRenderer extends PresentationContextAttributeRenderer<BodyPresentationContext> {

    public BodyAttributeRenderer(BodyPresentationContext owner) {
        super(owner);
    }

    /**
     * Renders the attributes of the body element, followed by the event handler attributes, to the
     * specified writer.
     *
     * @param out the writer into which the attributes are rendered
     * @throws IOException if there is an error during the rendering process
     * @see #renderEventHandlerAttributes(Writer)
     */
    @Override
    public void render(Writer out) throws IOException {
        // Base attributes are written first, so the event handler attributes always follow them on
        // the element.
        super.render(out);
        renderEventHandlerAttributes(out);
    }

    /**
     * Renders the event handler attributes, in particular, the <code>onload</code> and <code>onunload
     * </code> attributes, of the body element to the specified writer.
     *
     * @param out the writer into which the event handler attributes are rendered
     * @throws IOException if there is an error during the rendering process
     */
    public void renderEventHandlerAttributes(Writer out) throws IOException {
        Set<String> eventHandlers = getOwner().getPopulatedEventHandlerNames();
        // One attribute is written per populated handler name, in the set's iteration order. An
        // empty set adds nothing beyond the base attributes.
        for (String event : eventHandlers) {
            renderAttribute(out, event, getOwner().getEventHandlerScript(event));
        }
    }
}
