/*
 * Stores the caching settings a portlet sets during one render, as plain values the container
 * reads back afterwards; nothing is checked. Scope starts private, the ETag null and cached
 * content unused until the portlet sets them.
 */
package com.bea.portlet.container;

import javax.portlet.CacheControl;

/**
 * The caching settings of one render; the expiration time starts as the portlet's
 * expiration-cache.
 */
class CacheControlImpl implements CacheControl {

    private int expirationTime;
    private boolean publicScope;
    private String eTag;
    private boolean useCachedContent;

    /**
     * The time is taken as given, negative or zero included.
     */
    CacheControlImpl(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(int time) {
        this.expirationTime = time;
    }

    public boolean isPublicScope() {
        return publicScope;
    }

    public void setPublicScope(boolean publicScope) {
        this.publicScope = publicScope;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String token) {
        this.eTag = token;
    }

    public boolean useCachedContent() {
        return useCachedContent;
    }

    public void setUseCachedContent(boolean useCachedContent) {
        this.useCachedContent = useCachedContent;
    }
}
