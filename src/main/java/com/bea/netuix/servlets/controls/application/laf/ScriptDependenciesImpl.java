package com.bea.netuix.servlets.controls.application.laf;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation for representing the set of all JavaScript dependencies required for rendering a
 * set of UI component controls.
 *
 *
 * @see ScriptDependencies
 */
public class ScriptDependenciesImpl implements ScriptDependencies, Serializable {
    private static final String DELIMITER = ";";

    /**
     * LinkedHashMap keeps handler names in first-added order, and each LinkedList keeps its
     * fragments in insertion order. Both must stay serializable for this class to serialize.
     */
    private Map<String, List<String>> scriptFragments = new LinkedHashMap<String, List<String>>();

    /**
     * Gets the set of unique JavaScript event handler function names (such as
     * "onload").
     *
     * @return A
     *         <code>Set</code> collection of all event handler names, never
     *         <code>null</code>.
     */
    public Set<String> getEventHandlerNames() {
        return Collections.unmodifiableSet(scriptFragments.keySet());
    }

    /**
     * Gets the list of all JavaScript fragments that are associated with an
     * event handler. Returns an empty <code>List</code> if none are defined,
     * and <code>null</code> only if the event handler is <code>null</code>.
     *
     * @see ScriptDependencies#getScriptFragments(String)
     */
    public List<String> getScriptFragments(final String eventHandler) {
        // A null handler returns null rather than an empty list. Non-empty results are read-only
        // views of the live list.
        List<String> scriptFragments = null;

        if (eventHandler != null) {
            scriptFragments = this.scriptFragments.get(eventHandler);
            if (scriptFragments == null) {
                scriptFragments = Collections.emptyList();
            }
            else {
                scriptFragments = Collections.unmodifiableList(scriptFragments);
            }
        }

        return scriptFragments;
    }

    /**
     * Gets the complete JavaScript text as a single string for the specified
     * event handler. If the same fragment was added twice, it will appear twice
     * in the resulting JavaScript text. Two statements are delimited by a ";".
     * However if a statement already ends in ";", only a single ";" is used
     * between two statements
     *
     * @see ScriptDependencies#getScript(String)
     */
    public String getScript(final String eventHandler) {
        String script = null;

        // A handler whose fragments are all empty gives null, not "".
        List<String> scriptFragments = this.scriptFragments.get(eventHandler);
        if (scriptFragments != null) {
            StringBuilder buf = new StringBuilder();
            for (String fragment : scriptFragments) {
                if (fragment != null && fragment.length() > 0) {
                    buf.append(fragment);
                    // Every fragment ends with the delimiter. For example, "a()" and "b();" become
                    // "a();b();".
                    if (!fragment.endsWith(DELIMITER)) {
                        buf.append(DELIMITER);
                    }
                }
            }

            if (buf.length() > 0) {
                script = buf.toString();
            }
        }

        return script;
    }

    /**
     * Adds a JavaScript fragment to the set of JavaScript required for
     * rendering UI components. A fragment can consist of multiple statements.
     *
     * @param eventHandler the event handler
     * @param fragment     the fragment to add
     */
    public void addScriptFragment(final String eventHandler, final String fragment) {
        if (eventHandler != null && fragment != null) {
            // Fragments are stored trimmed and blank ones are dropped. Duplicates are kept, so the
            // same fragment can appear twice in getScript.
            String temp = fragment.trim();
            if (temp.length() > 0) {
                List<String> scriptFragments = this.scriptFragments.get(eventHandler);
                if (scriptFragments == null) {
                    scriptFragments = newScriptFragmentList();
                    this.scriptFragments.put(eventHandler, scriptFragments);
                }
                scriptFragments.add(temp);
            }
        }
    }

    /**
     * Adds multiple JavaScript fragments to the list of script fragments
     * that should be executed for the specified event handler.
     *
     * @param eventHandler the event handler
     * @param scriptFragmentList the fragment list to add
     */
    protected void addAll(final String eventHandler, final List<String> scriptFragmentList) {
        // Unlike addScriptFragment, this neither trims nor drops null or empty fragments. It skips
        // fragments already present by equals. An empty input list still registers the handler
        // name.
        if (eventHandler != null && scriptFragmentList != null) {
            List<String> masterList = this.scriptFragments.get(eventHandler);
            if (masterList == null) {
                masterList = newScriptFragmentList();
                this.scriptFragments.put(eventHandler, masterList);
            }
            // check each fragment to be added to make sure it is not already included
            for (String fragment : scriptFragmentList) {
                if (!masterList.contains(fragment)) {
                    masterList.add(fragment);
                }
            }
        }
    }

    private List<String> newScriptFragmentList() {
        return new LinkedList<String>();
    }

}
