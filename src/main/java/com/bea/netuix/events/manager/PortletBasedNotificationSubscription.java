/*
 * Extends the portlet subscription with five optional string filters: desktop path, portal path,
 * web app name, name and namespace. Each filter is a list filled by its add method and tested by
 * its matches method. A matches method returns true when its list is empty, and otherwise needs an
 * exact equals match found by contains. The getters return the lists themselves, so edits made
 * through them change matching.
 */
package com.bea.netuix.events.manager;

import com.bea.netuix.events.internal.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is basically a PortletBasedSubscription, but it
 * has a few different fields with which to limit the scope of subscriptions:
 * source desktop paths, source portal paths, source web app names, names
 * and namespaces. An empty list matches any value.
 */
public class PortletBasedNotificationSubscription extends PortletBasedSubscription {
    
    /**
     * Every list starts empty, so a new subscription matches any value until entries are added;
     * duplicates are kept but never change a result.
     */
    List<String> sourceDesktopPaths = new ArrayList<String>();
    List<String> sourcePortalPaths = new ArrayList<String>();
    List<String> sourceWebAppNames = new ArrayList<String>();
    List<String> names = new ArrayList<String>();
    List<String> namespaces = new ArrayList<String>();

    public PortletBasedNotificationSubscription(EventType eventType) {
        super(eventType);
    }

    public List<String> getSourceDesktopPaths() {
        return sourceDesktopPaths;
    }

    public void addSourceDesktopPath(String defPath) {
        sourceDesktopPaths.add(defPath);
    }

    public boolean matchesDesktopPath(String arg) {
        // Example: with no paths added, matchesDesktopPath("/a") is true; after
        // addSourceDesktopPath("/b") it is false, and a null argument matches only if null was
        // added.
        if (sourceDesktopPaths.size() == 0) return true;
        return sourceDesktopPaths.contains(arg);
    }

    public List<String> getSourcePortalPaths() {
        return sourcePortalPaths;
    }

    public void addSourcePortalPath(String defPath) {
        sourcePortalPaths.add(defPath);
    }

    public boolean matchesPortalPath(String arg) {
        if (sourcePortalPaths.size() == 0) return true;
        return sourcePortalPaths.contains(arg);
    }

    public List<String> getSourceWebAppNames() {
        return sourceWebAppNames;
    }

    public void addSourceWebAppName(String defPath) {
        sourceWebAppNames.add(defPath);
    }

    public boolean matchesWebAppName(String arg) {
        if (sourceWebAppNames.size() == 0) return true;
        return sourceWebAppNames.contains(arg);
    }

    public List<String> getNames() {
        return names;
    }

    public void addName(String defPath) {
        names.add(defPath);
    }

    public boolean matchesName(String arg) {
        if (names.size() == 0) return true;
        return names.contains(arg);
    }

    public List<String> getNamespaces() {
        return namespaces;
    }

    public void addNamespace(String defPath) {
        namespaces.add(defPath);
    }

    public boolean matchesNamespace(String arg) {
        if (namespaces.size() == 0) return true;
        return namespaces.contains(arg);
    }
}
