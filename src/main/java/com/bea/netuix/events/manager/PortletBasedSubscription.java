package com.bea.netuix.events.manager;

import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This subscription is a generic one that allows you to subscribe
 * to receive events from any portlet (or action). The origin of events matching
 * this sub are filtered by the source definition and instance labels specified. If
 * none is specified, everything matches.
 */


public class PortletBasedSubscription extends Subscription {

    String eventDescriptor;
    String eventLabel;
    /**
     * An empty label list places no limit on that label.
     */
    List<String> sourceDefininitionLabels = new ArrayList<String>();
    List<String> sourceInstanceLabels = new ArrayList<String>();

    public PortletBasedSubscription(EventType eventType) {
        super(eventType);
    }

    public String getEventDescriptor() {
        return eventDescriptor;
    }

    public void setEventDescriptor(String eventDescriptor) {
        this.eventDescriptor = eventDescriptor;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    /**
     * Get the source definition labels.
     * @return a List of String objects
     */
    public List<String> getSourceDefininitionLabels() {
        // This returns the live list, so changes a caller makes to it alter matching.
        return sourceDefininitionLabels;
    }

    public void addSourceDefininitionLabel(String defLabel) {
        sourceDefininitionLabels.add(defLabel);
    }

    public List<String> getSourceInstanceLabels() {
        return sourceInstanceLabels;
    }

    public void addSourceInstanceLabel(String instLabel) {
        sourceInstanceLabels.add(instLabel);
    }

    /**
     * A null instLabel matches only when the list is empty. A null entry in the list throws
     * NullPointerException at equals.
     */
    public boolean matchesInstanceLabel(String instLabel) {
        // if we have no instance labels, any instance will match.
        if (sourceInstanceLabels.size() == 0) return true;

        // see if the instLabel is in our list
        for (int i = 0; i < sourceInstanceLabels.size(); i++) {
            String label = sourceInstanceLabels.get(i);
            if (label.equals(instLabel)) return true;
        }

        // it wasn't in our list
        return false;
    }

    /**
     * Same rules as matchesInstanceLabel: an empty list matches everything, and a null entry in
     * the list throws NullPointerException.
     */
    public boolean matchesDefinitionLabel(String defLabel) {
        // if we have no def labels, any def will match.
        if (sourceDefininitionLabels.size() == 0) return true;

        // see if the defLabel is in our list
        for (int i = 0; i < sourceDefininitionLabels.size(); i++) {
            String label = sourceDefininitionLabels.get(i);
            if (label.equals(defLabel)) return true;
        }

        // it wasn't in our list
        return false;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("eventClass = " + getEventType() + "\n");
        buf.append("eventDescriptor = " + eventDescriptor + "\n");
        buf.append("eventLabel = " + eventLabel + "\n");
        buf.append("sourceDefinitionLabels = " + StringUtils.toDelimitedString(sourceDefininitionLabels, ", ") + "\n");
        return buf.toString();
    }
}
