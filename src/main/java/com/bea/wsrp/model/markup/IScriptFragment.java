package com.bea.wsrp.model.markup;

import java.util.List;
import java.util.Set;

/**
 * Script a portlet needs run by page event handlers, e.g. "onload".
 */
public interface IScriptFragment {
    /**
     * These are the names to pass to getScriptFragments, e.g. "onload", and any other name gives
     * an empty list.
     */
    Set<String> getEventHandlerNames();

    /**
     * The scripts for the handler, in their order; empty for an unknown handler.
     */
    List<String> getScriptFragments(String eventHandlerName);
}
