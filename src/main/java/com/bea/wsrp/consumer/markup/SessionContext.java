/*
 * Keeps, for each producer handle, the session IDs registered for it, with no ID listed twice
 * under the same handle. A flag records whether setup has happened, and equality and hash code
 * cover both the map and that flag.
 */
package com.bea.wsrp.consumer.markup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the session IDs registered per producer handle.
 */
public class SessionContext implements Serializable
{
    /**
     * Producer handle to session IDs, in the order they were registered.
     */
    private Map<String, List<String>> sessionIDMap;
    /**
     * Set through the package-private setter; false for a newly built context.
     */
    private boolean initialized = false;

    SessionContext()
    {
        sessionIDMap = new HashMap<String, List<String>>();
    }

    public Map<String, List<String>> getSessionIDMap()
    {
        // The map view is read-only, but the lists inside it are the live lists, so changes made
        // through register and remove show up in them.
        return Collections.unmodifiableMap(sessionIDMap);
    }

    /**
     * Creates the list for a handle the first time it is seen; registering an ID already in the
     * list does nothing, so registering "s1" twice for handle "p" leaves just ["s1"].
     */
    public void registerSessionID(String producerHandle, String sessionID)
    {
        List<String> sessionIDs = sessionIDMap.get(producerHandle);
        if (sessionIDs == null)
        {
            sessionIDs = new ArrayList<String>();
            sessionIDMap.put(producerHandle, sessionIDs);
        }

        if (!sessionIDs.contains(sessionID))
        {
            sessionIDs.add(sessionID);
        }
    }

    /**
     * Removes one matching ID if present; an unknown handle or ID is ignored, and an emptied list
     * stays in the map under its handle.
     */
    public void removeSessionID(String producerHandle, String sessionID)
    {
        List<String> sessionIDs = sessionIDMap.get(producerHandle);
        if (sessionIDs != null)
        {
            sessionIDs.remove(sessionID);
        }
    }

    void setInitialized(boolean b)
    {
        this.initialized = b;
    }

    boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Two contexts are equal only when both the initialized flag and the whole handle-to-ID map
     * match, list order included.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SessionContext that = (SessionContext) o;

        if (initialized != that.initialized) return false;
        if (!sessionIDMap.equals(that.sessionIDMap)) return false;

        return true;
    }

    /**
     * Combines the same two fields as equals, so equal contexts give equal hash codes.
     */
    public int hashCode()
    {
        int result;
        result = sessionIDMap.hashCode();
        result = 31 * result + (initialized ? 1 : 0);
        return result;
    }
}
