package com.bea.wsrp.model.markup;

/**
 * An initCookie call as interceptors see it; it carries only the registration.
 */
public interface IInitCookieRequestContext extends IBaseRequestContext {
}
