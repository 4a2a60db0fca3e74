/*
 * Stand-in for what an action interceptor of a web framework's page flow runtime is told about
 * the action it intercepts.
 */
package org.apache.beehive.netui.pageflow.interceptor.action;

import javax.servlet.http.HttpServletRequest;

/**
 * The action being run and the (scoped) request it runs in.
 */
public class ActionInterceptorContext {
    private final HttpServletRequest request;
    private final String actionName;

    public ActionInterceptorContext(HttpServletRequest request, String actionName) {
        this.request = request;
        this.actionName = actionName;
    }

    /** The request the action runs in; a scoped request when it runs inside a portlet. */
    public HttpServletRequest getRequest() {
        return request;
    }

    /** The action's name without module path or ".do", e.g. "begin". */
    public String getActionName() {
        return actionName;
    }
}
