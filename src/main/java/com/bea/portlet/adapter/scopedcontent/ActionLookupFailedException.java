package com.bea.portlet.adapter.scopedcontent;

/**
 * The content that should run an action (a page flow or a Struts module) has no such action.
 */
public class ActionLookupFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String action;
    private final String uri;

    /**
     * @param action the action that was looked up
     * @param uri the page flow or module it was looked up in
     */
    public ActionLookupFailedException(String action, String uri, Throwable cause) {
        // For example, "No action next in /m/MController.jpf". The action is the bare name, not a
        // path.
        super("No action " + action + " in " + uri, cause);
        this.action = action;
        this.uri = uri;
    }

    public String getAction() {
        return action;
    }

    public String getUri() {
        return uri;
    }
}
