/*
 * Stand-in for the request processor of a Struts 1 adapter library (not served by any
 * registry): Struts' own processor that tells the registered action listeners about each action.
 */
package com.bea.struts.adapter.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

/**
 * Struts' request processor, telling {@link StrutsActionListenerRegistrar}'s listeners about
 * each action that ran (also one that threw; then before Struts handles the exception). A web
 * app can name it as the <code>processorClass</code> of a module's controller.
 */
public class AdapterRequestProcessor extends RequestProcessor {

    protected ActionForward processActionPerform(HttpServletRequest request,
            HttpServletResponse response, Action action, ActionForm form, ActionMapping mapping)
            throws IOException, ServletException {
        try {
            return super.processActionPerform(request, response, action, form, mapping);
        } finally {
            StrutsActionListenerRegistrar.getInstance().fireActionHappened(request, response,
                    action, form, mapping);
        }
    }
}
