package com.bea.wsrp.model.markup;

import java.util.List;

/**
 * A releaseSessions answer as interceptors see it.
 */
public interface IReleaseSessionsResponseContext extends IBaseResponseContext {
    /**
     * Replaces the Set-Cookie values that getResponseCookies reads back.
     */
    void setResponseCookies(List<String> cookies);
}
