/*
 * Stand-in for the action resolver of a web framework's page flow runtime that stands for a plain
 * Struts module.
 */
package org.apache.beehive.netui.pageflow;

/**
 * A Struts module, known by its module path; Struts itself runs its actions.
 */
public class StrutsModule implements ActionResolver {
    private final String modulePath;

    /**
     * @param modulePath the module prefix, e.g. "/orders", or "/" (or "") for the default module
     */
    public StrutsModule(String modulePath) {
        this.modulePath = modulePath == null || modulePath.equals("/") ? "" : modulePath;
    }

    public String getModulePath() {
        return modulePath;
    }
}
