/*
 * Models a page change that names its target page by instance id or, failing that, by definition
 * label, and delivers it through a nested manager. Manager.fireEvent offers the event first to
 * listeners tied to one source object, then to global listeners stored in the UI context under
 * this class's key. Within each of those two groups, delivery stops at the first listener that
 * returns true.
 */
package com.bea.netuix.servlets.controls.page.events;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.events.UIEvent;
import com.bea.netuix.nf.events.UIEventManager;
import com.bea.p13n.util.debug.Debug;

import java.util.Iterator;

public class PageChangeEvent extends UIEvent {

    protected static Debug debug = Debug.getInstance(PageChangeEvent.class);

    /**
     * Global listeners are stored in the context under this key, so adding, removing and looking
     * them up must all pass the same object.
     */
    private static final Object KEY = PageChangeEvent.class;

    private String instanceId;
    private String label;

    public PageChangeEvent(String instanceId, String definitionLabel) {

        // The assertion only runs when assertions are enabled; otherwise two nulls give an event
        // with both fields null.
        assert (instanceId != null || definitionLabel != null) : "Either instanceId or definition label must not be null";

        if (debug.ON) 
            debug.out("New Page Change Event.");

        // The instance id wins when both are given: ("p1", "home") keeps instanceId "p1" and sets
        // label to null.
        if (instanceId != null) {
            this.instanceId = instanceId;
            this.label = null;
        } else {
            this.instanceId = null;
            this.label = definitionLabel;
        }
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    @Override
    public String toString() {
        return "PageChangeEvent: instanceId [" + instanceId + "] + label + [" + label + "]";
    }

    public static PageChangeEvent.Manager getEventManager(UIControl c) {
        return new PageChangeEvent.Manager(c);
    }

    public static PageChangeEvent.Manager getEventManager(Object sourceObject,
            UIContext uiContext) {
        return new PageChangeEvent.Manager(sourceObject, uiContext);
    }

    public static void addGlobalListener(UIContext uiContext, PageChangeListener listener) {
        addGlobalListener(uiContext, listener, KEY);
    }

    public static void removeGlobalListener(UIContext uiContext, PageChangeListener listener) {
        removeGlobalListener(uiContext, listener, KEY);
    }

    /**
     * Only Manager.fireEvent calls this, to reach listeners registered for the whole context
     * rather than for one source.
     */
    private static Iterator getGlobalListeners(UIContext uiContext) {
        return getGlobalListeners(uiContext, KEY);
    }

    /**
     * The Manager is associated to an object on which a page is invoked, eg. a
     * portlet. The Manager notifies any listeners registered with this object,
     * or with the same Portal context.
     * 
     */
    public static class Manager extends UIEventManager {

        public Manager(UIControl c) {
            super(c);
        }

        public Manager(Object sourceObject, UIContext uiContext) {
            super(sourceObject, uiContext);
        }

        /**
         * Each listener receives the manager's source object along with the event, so one listener
         * can serve several sources.
         */
        public void fireEvent(PageChangeEvent event) {
            if (debug.ON) {
                debug.out("FIRE: page change Event");
            }
            PageChangeListener listener;
            // This is the inherited list of listeners registered for this manager's source object.
            Iterator iterator = _listeners.iterator();
            while (iterator.hasNext()) {
                listener = (PageChangeListener) iterator.next();
                boolean handled = listener.handleEvent(_sourceObject, event);
                if (handled) {
                    break;
                }
            }
            // The break above only ends the first loop, so global listeners still run even after a
            // source listener has consumed the event.
            iterator = PageChangeEvent.getGlobalListeners(getContext());
            while (iterator.hasNext()) {
                listener = (PageChangeListener) iterator.next();
                boolean handled = listener.handleEvent(_sourceObject, event);
                if (handled) {
                    break;
                }
            }
        }
    }
}
