package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationContextAttributeRenderer;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Every accessor casts getControl() to Body and delegates to it. This holds because the only
 * constructor takes a Body.
 */
public class BodyPresentationContext extends PresentationContext {

    /**
     * The class name is the key under which this context is stored in and fetched from the
     * request. getContextKey and getBodyPresentationContext must use the same value.
     */
    private static final String CLASS_NAME = BodyPresentationContext.class.getName();

    /** Creates the PresentationContext associated with the specified Body. */
    protected BodyPresentationContext(Body body) {
        super(body);
    }

    /**
     * Calls {@link Body#getOnloadScript()} for the Body associated with this PresentationContext.
     *
     * @return the onload script
     */
    public String getOnloadScript() {
        return ((Body) this.getControl()).getOnloadScript();
    }

    /**
     * Calls {@link Body#getOnunloadScript()} for the Body associated with this PresentationContext.
     *
     * @return the onunload script
     */
    public String getOnunloadScript() {
        return ((Body) this.getControl()).getOnunloadScript();
    }

    /**
     * Calls {@link Body#getPopulatedEventHandlerNames()} for the Body associated with this
     * PresentationContext.
     *
     * @return a set of the event handler names
     */
    public Set<String> getPopulatedEventHandlerNames() {
        return ((Body) this.getControl()).getPopulatedEventHandlerNames();
    }

    /**
     * Calls {@link Body#getEventHandlerStatements(String)} for the Body associated with this
     * PresentationContext.
     *
     * @param eventHandlerName the name of the event handler
     * @return a list of the event handler statements
     */
    public List<String> getEventHandlerStatements(String eventHandlerName) {
        return ((Body) this.getControl()).getEventHandlerStatements(eventHandlerName);
    }

    /**
     * Calls {@link Body#getEventHandlerScript(String)} for the Body associated with this
     * PresentationContext.
     *
     * @param eventHandlerName the name of the event handler
     * @return a script that contains the event handler statements that are declared for an event
     *     handler
     */
    public String getEventHandlerScript(String eventHandlerName) {
        return ((Body) this.getControl()).getEventHandlerScript(eventHandlerName);
    }

    /**
     * Returns the <code>BodyAttributeRenderer</code> for the Body associated with this
     * <code>BodyPresentationContext</code>
     *
     * @return the <code>BodyAttributeRenderer</code> for the Body associated with this <code>
     *     BodyPresentationContext</code>
     */
    public BodyAttributeRenderer getAttributeRenderer() {
        // The cast holds only while createAttributeRenderer returns a BodyAttributeRenderer. A
        // subclass overriding it with another type would break this cast.
        return (BodyAttributeRenderer) super.getAttributeRenderer();
    }

    protected PresentationContextAttributeRenderer createAttributeRenderer() {
        // The renderer gets this context as its owner, so it reads event handler names and scripts
        // through the delegating methods above.
        return new BodyAttributeRenderer(this);
    }

    /**
     * Returns the PresentationContext associated with the specified request.
     *
     * @param request the request for which the PresentationContext is returned
     * @return the PresentationContext associated with the specified request or <code>null</code> if no
     *     PresentationContext is associated with the specified request
     */
    public static BodyPresentationContext getBodyPresentationContext(
            HttpServletRequest request) {
        // The cast assumes whatever was stored under CLASS_NAME is a BodyPresentationContext.
        return (BodyPresentationContext) ControlContext.getContextFromRequest(CLASS_NAME, request);
    }

    /**
     * Returns the Body's context key, a String value used by the NetUIx framework to identify a
     * specific type of PresentationContext.
     *
     * @return the Body's context key
     */
    protected String getContextKey() {
        return CLASS_NAME;
    }
}
