/*
 * Stand-in for the action resolver type of a web framework's page flow runtime: something that
 * owns the actions of one module (a page flow controller or a Struts module).
 */
package org.apache.beehive.netui.pageflow;

/**
 * The owner of a module's actions.
 */
public interface ActionResolver {

    /** The module path, e.g. "/m"; "" for the root module. */
    String getModulePath();
}
