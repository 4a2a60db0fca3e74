/*
 * Stand-in for the listener registry of a Struts 1 adapter library (not served by any
 * registry): one per class loader, told about actions by AdapterRequestProcessor.
 */
package com.bea.struts.adapter.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The registered {@link StrutsActionListener}s.
 */
public class StrutsActionListenerRegistrar {
    private static final StrutsActionListenerRegistrar INSTANCE =
            new StrutsActionListenerRegistrar();

    private final List<StrutsActionListener> listeners =
            new CopyOnWriteArrayList<StrutsActionListener>();

    private StrutsActionListenerRegistrar() {
    }

    public static StrutsActionListenerRegistrar getInstance() {
        return INSTANCE;
    }

    /** Adds the listener; one already registered is not added twice. */
    public void register(StrutsActionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Tells each listener, in the order registered, that the action ran. A listener that throws
     * does not keep the others from being told.
     */
    public void fireActionHappened(HttpServletRequest request, HttpServletResponse response,
            Action action, ActionForm actionForm, ActionMapping actionMapping) {
        for (StrutsActionListener listener : listeners) {
            try {
                listener.actionHappened(request, response, action, actionForm, actionMapping);
            } catch (RuntimeException e) {
                if (action != null && action.getServlet() != null) {
                    action.getServlet().log("Struts action listener " + listener + " failed", e);
                }
            }
        }
    }
}
