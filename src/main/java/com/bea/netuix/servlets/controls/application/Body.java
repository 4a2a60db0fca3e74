package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.laf.ScriptDependencies;

import java.util.List;
import java.util.Set;

/**
 * A presentation control rendered through body.jsp under the tag application:body. Its event
 * handler data is not held on this control. Each call reads it from the look-and-feel of the
 * current request.
 */
public class Body extends PresentationControl {

    private static final String DEFAULT_SKELETON_URL = "body.jsp";
    private static final String TAG_NAME = "application:body";

    /**
     * Constructs a Body without a specified ID. An ID will be assigned.
     */
    public Body() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
    }

    /**
     * Returns the onload script that is used by the body in an onload event.
     *
     * @return the onload script
     */
    public String getOnloadScript() {
        // Same result as getEventHandlerScript("onload"). The handler name must match what the
        // look-and-feel's script dependencies use.
        return getEventHandlerScript("onload");
    }

    /**
     * Returns the onunload script that is used by the body in an onunload event.
     *
     * @return the onunload script
     */
    public String getOnunloadScript() {
        return getEventHandlerScript("onunload");
    }

    /**
     * Returns the names of the event handlers that are declared by the body.
     *
     * @return a set of the event handler names
     */
    public Set<String> getPopulatedEventHandlerNames() {
        // The look-and-feel is looked up again on every call, so the names follow whatever the
        // current request carries.
        LookAndFeel laf = LookAndFeel.getLookAndFeel(this.getContext().getServletRequest());
        ScriptDependencies dependencies = laf.getScriptDependencies();
        return dependencies.getEventHandlerNames();
    }

    /**
     * Returns a list of the event handler statements that are declared for an event handler.
     *
     * @param eventHandlerName the name of the event handler
     * @return a list of the event handler statements
     */
    public List<String> getEventHandlerStatements(String eventHandlerName) {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(this.getContext().getServletRequest());
        ScriptDependencies dependencies = laf.getScriptDependencies();
        return dependencies.getScriptFragments(eventHandlerName);
    }

    /**
     * Returns a script that contains the event handler statements that are declared for an event
     * handler. For example, the onload event handler method can declare the following event handler
     * statements: window.onload = aFunction; window.onload = anotherFunction;
     * Body.getEventHandlerScript("onload") returns the following script: window.onload = aFunction;
     * window.onload = anotherFunction;
     *
     * @param eventHandlerName the name of the event handler
     * @return a script that contains the event handler statements that are declared for an event
     *     handler
     */
    public String getEventHandlerScript(String eventHandlerName) {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(this.getContext().getServletRequest());
        ScriptDependencies dependencies = laf.getScriptDependencies();
        return dependencies.getScript(eventHandlerName);
    }

    /** Internal method used by the NetUIx framework to return the Control's PresentationContext. */
    @Override
    public PresentationContext getPresentationContext() {
        // A new context object is built on every call. This method keeps no reference to it.
        return new BodyPresentationContext(this);
    }
}
