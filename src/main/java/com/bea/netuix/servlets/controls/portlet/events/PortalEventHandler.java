/*
 * Maps the event attribute of a portal event handler to an event type and subscription label.
 * setEvent sorts the attribute into a PortalEventType: a state change, a mode change, refresh,
 * init, activation, deactivation, look-and-feel reinit, or NONE. getEventType turns that category
 * into the shared EventType instance, and getSubscriptionLabel turns the attribute into the state
 * or mode name. For a custom mode, the label is the attribute with its "on" prefix removed.
 * setEvent must run before the other methods, because eventType stays NONE until it does.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.InitEventType;
import com.bea.netuix.events.internal.LookAndFeelReinitEventType;
import com.bea.netuix.events.internal.RefreshEventType;
import com.bea.netuix.events.internal.WindowActivationEventType;
import com.bea.netuix.events.internal.WindowDeactivationEventType;
import com.bea.netuix.events.internal.WindowModeChangeEventType;
import com.bea.netuix.events.internal.WindowStateChangeEventType;
import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The PortalEventHandler subscribes to a specific portal event
 * based on the event attribute.
 * 
 * Supported events are window state changes (minimize, maximize, normal,
 * delete, float), window mode changes, refresh, init, activation,
 * deactivation and look and feel reinitialization.
 */
public class PortalEventHandler extends InterPortletEventHandler {

    public static final String ON_ACTIVATION = "onActivation";
    public static final String ON_DEACTIVATION = "onDeactivation";
    public static final String ON_MINIMIZE = "onMinimize";
    public static final String ON_MAXIMIZE = "onMaximize";
    public static final String ON_NORMAL = "onNormal";
    public static final String ON_DELETE = "onDelete";
    public static final String ON_FLOAT = "onFloat";
    public static final String ON_HELP = "onHelp";
    public static final String ON_EDIT = "onEdit";
    public static final String ON_VIEW = "onView";
    public static final String ON_REFRESH = "onRefresh";
    public static final String ON_INIT = "onInit";
    public static final String ON_LAF_REINIT = "onLookAndFeelReinit";


    /**
     * State-change attributes. Every entry also has a key in TAG_TO_SUBSCRIPTION_LABEL, so
     * state-change label lookups never return null.
     */
    private static Set<String> STATE_CHANGES = new HashSet<String>();
    /**
     * The built-in mode attributes. Any other attribute starting with "on" and not matched earlier
     * is also treated as a mode change.
     */
    private static Set<String> MODE_CHANGES;
    static {
        STATE_CHANGES.add("onMinimize");
        STATE_CHANGES.add("onMaximize");
        STATE_CHANGES.add("onNormal");
        STATE_CHANGES.add("onDelete");
        STATE_CHANGES.add("onFloat");

        MODE_CHANGES = new HashSet<String>();
        MODE_CHANGES.add("onHelp");
        MODE_CHANGES.add("onEdit");
        MODE_CHANGES.add("onView");
    }
    
    /**
     * Attribute-to-label map for the built-in states and modes only. Refresh, init, activation,
     * deactivation and reinit have no entry, because getSubscriptionLabel returns null for those
     * types.
     */
    private static Map<String, String> TAG_TO_SUBSCRIPTION_LABEL = new HashMap<String, String>();
    static {
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_MAXIMIZE, "maximized");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_MINIMIZE, "minimized");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_NORMAL, "normal");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_DELETE, "delete");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_FLOAT, "float");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_VIEW, "view");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_EDIT, "edit");
        TAG_TO_SUBSCRIPTION_LABEL.put(ON_HELP, "help");
    }


    public enum PortalEventType {
        NONE,
        STATE_CHANGE,
        MODE_CHANGE,
        REFRESH,
        ACTIVATION,
        DEACTIVATION,
        INIT, 
        LAF_REINIT
    }
    
    String event;
    /**
     * Stays NONE until setEvent is called. getEventType then logs that no event was assigned and
     * returns the private placeholder type.
     */
    PortalEventType eventType = PortalEventType.NONE;

    /**
     * Creates a PortalEventHandler.
     * 
     * The eventType is set when you call setEvent().
     */
    public PortalEventHandler() {
        super();
    }

    public String getEvent() {
        return event;
    }

    /**
     * The explicit names are tested before the "on" prefix fallback, because "onRefresh" or
     * "onInit" would otherwise become mode changes. For example, "onPreview" becomes MODE_CHANGE,
     * and "foo" is logged and becomes NONE. A null event passes all the equality checks and then
     * throws NullPointerException at startsWith.
     */
    public void setEvent(String event) {
        this.event = event;

        if (STATE_CHANGES.contains(event)) {
            eventType = PortalEventType.STATE_CHANGE;
        } else if (MODE_CHANGES.contains(event)) {
            eventType = PortalEventType.MODE_CHANGE;
        } else if (ON_REFRESH.equals(event)) {
            eventType = PortalEventType.REFRESH;
        } else if (ON_INIT.equals(event)) {
            eventType = PortalEventType.INIT;
        } else if (ON_ACTIVATION.equals(event)) {
            eventType = PortalEventType.ACTIVATION;
        } else if (ON_DEACTIVATION.equals(event)) {
            eventType = PortalEventType.DEACTIVATION;
        } else if (ON_LAF_REINIT.equals(event)) {
            eventType = PortalEventType.LAF_REINIT;
        } else if (event.startsWith("on")) {
            // any other "on..." attribute is treated as a custom mode
            eventType = PortalEventType.MODE_CHANGE;
        } else {
            NetUIxLoggerFactory.getLogger().portalEventAttributeNotFound(event);
            eventType = PortalEventType.NONE;
        }
    }

    /**
     * @see com.bea.netuix.servlets.controls.portlet.events.InterPortletEventHandler#getEventType()
     */
    @Override
    public EventType getEventType() {
        // Each category maps to the singleton of its event type class, so handlers with the same
        // category share one EventType instance.
        if (eventType == PortalEventType.STATE_CHANGE) {
            return WindowStateChangeEventType.getInstance();
        } else if (eventType == PortalEventType.MODE_CHANGE) {
            return WindowModeChangeEventType.getInstance();
        } else if (eventType == PortalEventType.REFRESH) {
            return RefreshEventType.getInstance();
        } else if (eventType == PortalEventType.INIT) {
            return InitEventType.getInstance();
        } else if (eventType == PortalEventType.ACTIVATION) {
            return WindowActivationEventType.getInstance();
        } else if (eventType == PortalEventType.DEACTIVATION) {
            return WindowDeactivationEventType.getInstance();
        } else if (eventType == PortalEventType.LAF_REINIT) {
            return LookAndFeelReinitEventType.getInstance();
        } else if (eventType == PortalEventType.NONE) {
            NetUIxLoggerFactory.getLogger().portalEventNotAssigned();
            return NoneEventType.getInstance();
        } else {
            return null;
        }
    }

    /**
     * For a state change, the label is the map value, so "onMaximize" gives "maximized". For a
     * mode change, built-in modes come from the map ("onEdit" gives "edit"). Custom modes drop the
     * first two characters and keep their case, so "onPreview" gives "Preview". Every other type
     * gives null.
     */
    public static String getSubscriptionLabel(String attributeValue, PortalEventType eventType) {
        if (eventType == PortalEventType.STATE_CHANGE) {
            return TAG_TO_SUBSCRIPTION_LABEL.get(attributeValue);
        } else if (eventType == PortalEventType.MODE_CHANGE) {
            String mode = TAG_TO_SUBSCRIPTION_LABEL.get(attributeValue);
            if (mode == null) {
                // The assert is checked only when assertions are enabled. Values that setEvent
                // classified as modes always start with "on". When called directly with a string
                // shorter than two characters, substring throws StringIndexOutOfBoundsException.
                assert(attributeValue.startsWith("on"));
                mode = attributeValue.substring(2);
            }
            return mode;
        } else {
            return null;
        }
        
    }
    
    @Override
    public String getSubscriptionLabel() {
        // Uses this handler's attribute and its category from setEvent, so the result is only
        // meaningful after setEvent has run.
        return getSubscriptionLabel(event, eventType);
    }

    /**
     * Class used when the event attribute is not assigned for this portal event
     */
    private static class NoneEventType extends EventType {
        /**
         * Created eagerly as the only instance. The private constructor stops any other instance
         * from being made.
         */
        private static NoneEventType inst = new NoneEventType();

        public static NoneEventType getInstance() {
            return inst;
        }

        private NoneEventType() {
            // Passes its own class to the EventType constructor, in the same way as the other
            // event type singletons.
            super(NoneEventType.class);
        }

        @Override
        public String toString() {
            return "NoneEventType";
        }
    }

}
