package com.bea.wsrp.model.markup;

import java.util.List;

/**
 * An initCookie answer as interceptors see it: the cookies the producer set.
 */
public interface IInitCookieResponseContext extends IBaseResponseContext {
    /**
     * Replaces the Set-Cookie values that getResponseCookies reads back.
     */
    void setResponseCookies(List<String> cookies);
}
