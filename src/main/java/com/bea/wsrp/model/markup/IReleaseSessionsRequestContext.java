package com.bea.wsrp.model.markup;

import java.util.List;

/**
 * A releaseSessions call as interceptors see it.
 */
public interface IReleaseSessionsRequestContext extends IBaseRequestContext {
    List<String> getSessionIDs();

    /**
     * Replaces the list of producer session IDs that the call releases.
     */
    void setSessionIDs(List<String> sessionIDs);
}
