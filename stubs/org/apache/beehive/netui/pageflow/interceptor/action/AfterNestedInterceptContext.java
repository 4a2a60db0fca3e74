/*
 * Stand-in for what an action interceptor of a web framework's page flow runtime is told when a
 * nested page flow it started returns. The page flow runtime stand-in runs no nested page flows,
 * so it never makes one.
 */
package org.apache.beehive.netui.pageflow.interceptor.action;

import javax.servlet.http.HttpServletRequest;

/**
 * The return from a nested page flow.
 */
public class AfterNestedInterceptContext extends ActionInterceptorContext {

    public AfterNestedInterceptContext(HttpServletRequest request, String actionName) {
        super(request, actionName);
    }
}
