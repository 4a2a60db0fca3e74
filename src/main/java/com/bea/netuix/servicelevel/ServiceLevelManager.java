package com.bea.netuix.servicelevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service levels set for the portlets of one web application, looked up by portlet
 * definition label, instance label, definition id or instance id. A portlet with no level set is
 * active.
 */
public class ServiceLevelManager {
    private final Map<String, PortletServiceLevel> byDefinitionLabel =
        new ConcurrentHashMap<String, PortletServiceLevel>();
    private final Map<String, PortletServiceLevel> byInstanceLabel =
        new ConcurrentHashMap<String, PortletServiceLevel>();
    private final Map<String, PortletServiceLevel> byDefinitionId =
        new ConcurrentHashMap<String, PortletServiceLevel>();
    private final Map<String, PortletServiceLevel> byInstanceId =
        new ConcurrentHashMap<String, PortletServiceLevel>();

    ServiceLevelManager() {
    }

    /**
     * @return true if any level is set, so that portlets need to be checked at all
     */
    public boolean hasDefinedServiceLevels() {
        return !byDefinitionLabel.isEmpty() || !byInstanceLabel.isEmpty()
            || !byDefinitionId.isEmpty() || !byInstanceId.isEmpty();
    }

    /** @return the level set for the definition label; active if none (never null) */
    public PortletServiceLevel getServiceLevelForDefinitionLabel(String definitionLabel) {
        return lookUp(byDefinitionLabel, definitionLabel);
    }

    /** @return the level set for the instance label; active if none (never null) */
    public PortletServiceLevel getServiceLevelForInstanceLabel(String instanceLabel) {
        return lookUp(byInstanceLabel, instanceLabel);
    }

    /** @return the level set for the definition id; active if none (never null) */
    public PortletServiceLevel getServiceLevelForDefinitionId(String definitionId) {
        return lookUp(byDefinitionId, definitionId);
    }

    /** @return the level set for the instance id; active if none (never null) */
    public PortletServiceLevel getServiceLevelForInstanceId(String instanceId) {
        return lookUp(byInstanceId, instanceId);
    }

    /** Sets the level of the portlets with this definition label; null clears it. */
    public void setServiceLevelForDefinitionLabel(String definitionLabel, PortletServiceLevel level) {
        store(byDefinitionLabel, definitionLabel, level);
    }

    /** Sets the level of the portlet instance with this label; null clears it. */
    public void setServiceLevelForInstanceLabel(String instanceLabel, PortletServiceLevel level) {
        store(byInstanceLabel, instanceLabel, level);
    }

    /** Sets the level of the portlets with this definition id; null clears it. */
    public void setServiceLevelForDefinitionId(String definitionId, PortletServiceLevel level) {
        store(byDefinitionId, definitionId, level);
    }

    /** Sets the level of the portlet instance with this id; null clears it. */
    public void setServiceLevelForInstanceId(String instanceId, PortletServiceLevel level) {
        store(byInstanceId, instanceId, level);
    }

    private static PortletServiceLevel lookUp(Map<String, PortletServiceLevel> levels, String key) {
        PortletServiceLevel level = key == null ? null : levels.get(key);
        return level == null ? PortletServiceLevel.active : level;
    }

    private static void store(Map<String, PortletServiceLevel> levels, String key,
                              PortletServiceLevel level) {
        if (level == null) {
            levels.remove(key);
        } else {
            levels.put(key, level);
        }
    }
}
