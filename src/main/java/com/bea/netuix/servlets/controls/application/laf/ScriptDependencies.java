package com.bea.netuix.servlets.controls.application.laf;

import java.util.List;
import java.util.Set;

/**
 * Represents the set of JavaScript dependencies required for rendering a
 * set of UI component controls, grouped by JavaScript event handler name.
 *
 * @see ScriptDependenciesImpl
 */
public interface ScriptDependencies {

    /**
     * Gets the set of unique JavaScript event handler function names (such as "onload")
     * for which script fragments are defined.
     *
     * @return A
     *         <code>Set</code> collection of all event handler names. Returns an
     *         empty set if no JavaScript is required.
     */
    public Set<String> getEventHandlerNames();

    /**
     * Gets the list of all JavaScript fragments that are associated with an
     * event handler.
     *
     * @param eventHandler The event handler for which to get a list of JavaScript
     *                     fragments. Must not be <code>null</code>.
     * @return A <code>List</code> of fragments. Returns an empty list if no
     *         fragments are defined for the event handler.
     */
    public List<String> getScriptFragments(String eventHandler);

    /**
     * Gets the complete JavaScript text as a single string for the specified
     * event handler. If the same fragment was added twice, it will appear twice
     * in the resulting JavaScript text. Two statements are delimited by a ";".
     * However if a statement already ends in ";", only a single ";" is used
     * between two statements
     *
     * @param eventHandler The event handler for which to get the JavaScript text. Must
     *                     not be <code>null</code>.
     * @return JavaScript text as a single
     *         <code>String</code> or
     *         <code>null</code> if none is defined or the event handler name
     *         doesn't exist.
     */
    public String getScript(String eventHandler);
}
