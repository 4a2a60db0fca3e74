/*
 * Turns a notification handler's settings into a PortletBasedNotificationSubscription. Each
 * setting is a comma-separated string: definition labels, desktop paths, portal paths, web app
 * names, names and namespaces. getSubscription splits each non-empty string with parseLabelsList
 * and adds every entry to the matching source list. The event type is created once, by reflection,
 * when the class initializes. That one instance is shared by every handler and every subscription
 * it builds.
 */
package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.manager.PortletBasedNotificationSubscription;
import com.bea.netuix.events.manager.PortletBasedSubscription;

public class NotificationEventHandler extends EventHandler {

    /**
     * The type is loaded by class name instead of a compile-time reference, so this class does not
     * import NotificationEventType directly.
     */
    private static final String NOTIFICATION_EVENT_TYPE_CLASS = "com.bea.netuix.events.internal.NotificationEventType";
    
    // The eventType that this subscription controls.
    private static EventType type = getEventType();
    
    /**
     * comma seperated list of definition labels that qualify for this event <br />
     */
    private String sourcePortletDefinitionLabels;
    
    /**
     * comma seperated list of desktop paths that qualify for this event <br />
     */
    private String sourceDesktopPaths;
    
    /**
     * comma seperated list of portal paths that qualify for this event <br />
     */
    private String sourcePortalPaths;
    
    /**
     * comma seperated list of webapps that qualify for this event <br />
     */
    private String sourceWebAppNames;
    
    /**
     * comma seperated list of names that qualify for this event <br />
     */
    private String names;
    
    /**
     * comma seperated list of namespaces that qualify for this event <br />
     */
    private String namespaces;
    
    /**
     * The value returned as this handler's subscription label, which becomes the subscription's
     * event descriptor.
     */
    private String event;

    public String getSourcePortletDefinitionLabels() {
        return sourcePortletDefinitionLabels;
    }

    public void setSourcePortletDefinitionLabels(
            String sourcePortletDefinitionLabels) {
        this.sourcePortletDefinitionLabels = sourcePortletDefinitionLabels;
    }

    public String getSourceDesktopPaths() {
        return sourceDesktopPaths;
    }

    public void setSourceDesktopPaths(String sourceDesktopPaths) {
        this.sourceDesktopPaths = sourceDesktopPaths;
    }

    public String getSourcePortalPaths() {
        return sourcePortalPaths;
    }

    public void setSourcePortalPaths(String sourcePortalPaths) {
        this.sourcePortalPaths = sourcePortalPaths;
    }

    public String getSourceWebAppNames() {
        return sourceWebAppNames;
    }

    public void setSourceWebAppNames(String sourceWebAppNames) {
        this.sourceWebAppNames = sourceWebAppNames;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }
    
    public String getNamespaces() {
        return namespaces;
    }

    public void setNamespaces(String namespaces) {
        this.namespaces = namespaces;
    }
    
    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    
    /**
     * Overrides the inherited label so that the descriptor is always the configured event string,
     * which may be null if setEvent was never called.
     */
    @Override
    public String getSubscriptionLabel() {
        return event;
    }

    /**
     * Creates a PortletBasedNotificationSubscription based on the notification
     * criteria of this handler.
     * 
     * @return Subscription
     */
    @Override
    public PortletBasedSubscription getSubscription(String definitionLabel,
            String instanceLabel) {
        
        // Every subscription gets the same static event type instance, created when the class was
        // loaded.
        PortletBasedNotificationSubscription sub = 
                new PortletBasedNotificationSubscription(type);
        sub.setEventLabel(getEventLabel());
        sub.setEventDescriptor(getSubscriptionLabel());
        
        // Collect portletDefinitionLabels
        if (getSourcePortletDefinitionLabels() != null && getSourcePortletDefinitionLabels().length() > 0) {
            // Null and empty strings are skipped, so an unset criterion adds no entries and leaves
            // that source list unconstrained by this handler. For example, "a,b" adds two
            // definition labels.
            String[] labels = parseLabelsList(getSourcePortletDefinitionLabels());
            for (int i = 0; i < labels.length; i++) {
                sub.addSourceDefininitionLabel(labels[i]);
            }
        }
        
        // Collect desktopPaths
        if (getSourceDesktopPaths() != null && getSourceDesktopPaths().length() > 0) {
            String[] labels = parseLabelsList(getSourceDesktopPaths());
            for (int i = 0; i < labels.length; i++) {
                sub.addSourceDesktopPath(labels[i]);
            }
        }
        
        // Collect portalPaths
        if (getSourcePortalPaths() != null && getSourcePortalPaths().length() > 0) {
            String[] labels = parseLabelsList(getSourcePortalPaths());
            for (int i = 0; i < labels.length; i++) {
                sub.addSourcePortalPath(labels[i]);
            }
        }
        
        // Collect webAppNames
        if (getSourceWebAppNames() != null && getSourceWebAppNames().length() > 0) {
            String[] labels = parseLabelsList(getSourceWebAppNames());
            for (int i = 0; i < labels.length; i++) {
                sub.addSourceWebAppName(labels[i]);
            }
        }
        
        // Collect names
        if (getNames() != null && getNames().length() > 0) {
            String[] labels = parseLabelsList(getNames());
            for (int i = 0; i < labels.length; i++) {
                sub.addName(labels[i]);
            }
        }
        
        // Collect namespaces
        if (getNamespaces() != null && getNamespaces().length() > 0) {
            String[] labels = parseLabelsList(getNamespaces());
            for (int i = 0; i < labels.length; i++) {
                sub.addNamespace(labels[i]);
            }
        }

        // Never returns null. A handler with no criteria still yields a subscription that carries
        // only the event type, label and descriptor.
        return sub;
    }

    /**
     * Runs from the static initializer. Any failure (class not found, no accessible no-arg
     * constructor, failed cast) is wrapped in RuntimeException. Because it runs during class
     * initialization, that failure surfaces as ExceptionInInitializerError, and this class becomes
     * unusable.
     */
    private static EventType getEventType() {
        try {
            return (EventType)Class.forName(NOTIFICATION_EVENT_TYPE_CLASS).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
