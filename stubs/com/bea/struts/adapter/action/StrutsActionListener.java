/*
 * Stand-in for the action listener of a Struts 1 adapter library (not served by any registry):
 * a callback told about each Struts action that ran.
 */
package com.bea.struts.adapter.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Told about each Struts action after it ran, once registered with
 * {@link StrutsActionListenerRegistrar}.
 */
public interface StrutsActionListener {

    /**
     * @param request the request the action ran on
     * @param response the response it ran on
     * @param action the action that ran
     * @param actionForm its form bean, or null
     * @param actionMapping its mapping
     */
    void actionHappened(HttpServletRequest request, HttpServletResponse response, Action action,
            ActionForm actionForm, ActionMapping actionMapping);
}
