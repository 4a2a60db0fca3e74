package com.bea.portlet.prefs.spi;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies whose preferences these are: a portlet instance of a desktop in a portal of a web
 * application. Two ids are equal when instance id, web application, portal path and desktop
 * path are; the labels only describe the portlet.
 */
public class PortletPreferencesId implements Serializable {

    /** Instance id of a portlet that has no instance of its own. */
    public static final int NO_INSTANCE = -1;

    /**
     * The four final fields are the only ones equals and hashCode use. An id therefore stays a
     * stable map key, as in DefaultPreferenceStore, even after its labels are set.
     */
    private final int instanceId;
    private final String webAppName;
    private final String portalPath;
    private final String desktopPath;
    private String definitionLabel;
    private String instanceLabel;

    public PortletPreferencesId(int instanceId, String webAppName, String portalPath,
                                String desktopPath) {
        this.instanceId = instanceId;
        this.webAppName = webAppName;
        this.portalPath = portalPath;
        this.desktopPath = desktopPath;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setDefinitionLabel(String definitionLabel) {
        this.definitionLabel = definitionLabel;
    }

    public void setInstanceLabel(String instanceLabel) {
        this.instanceLabel = instanceLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PortletPreferencesId)) {
            return false;
        }
        PortletPreferencesId other = (PortletPreferencesId) o;
        // Null web application, portal or desktop paths are equal to each other.
        return instanceId == other.instanceId
            && Objects.equals(webAppName, other.webAppName)
            && Objects.equals(portalPath, other.portalPath)
            && Objects.equals(desktopPath, other.desktopPath);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal ids hash alike.
        return Objects.hash(instanceId, webAppName, portalPath, desktopPath);
    }

    @Override
    public String toString() {
        // Labels print as "null" until they are set. This text appears in the preference exception
        // messages.
        return "portlet " + instanceLabel + " (definition " + definitionLabel + ", instance "
            + instanceId + ") of desktop " + desktopPath + " in portal " + portalPath
            + " of web application " + webAppName;
    }
}
