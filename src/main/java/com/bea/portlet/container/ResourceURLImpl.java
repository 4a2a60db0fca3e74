package com.bea.portlet.container;

import javax.portlet.ResourceURL;

import com.bea.portlet.context.UrlRewriter;

/**
 * A resource URL. Serving resources through the portlet is not supported, so the resource id
 * must be a path in the web app ("/images/logo.gif"); the URL then fetches that file through
 * the portal's resource URLs. Parameters are kept but not written.
 */
class ResourceURLImpl extends BaseURLImpl implements ResourceURL {

    private final UrlRewriter rewriter;
    private String resourceId;
    /**
     * Only FULL, PORTLET and PAGE can be stored here; setCacheability throws for anything else,
     * null included.
     */
    private String cacheability = PAGE;

    ResourceURLImpl(UrlRewriter rewriter) {
        this.rewriter = rewriter;
    }

    public void setResourceID(String resourceID) {
        this.resourceId = resourceID;
    }

    public String getCacheability() {
        return cacheability;
    }

    public void setCacheability(String cacheLevel) {
        // A null level fails all three equals checks, so it is rejected like an unknown one.
        if (!FULL.equals(cacheLevel) && !PORTLET.equals(cacheLevel) && !PAGE.equals(cacheLevel)) {
            throw new IllegalArgumentException("unknown cache level: " + cacheLevel);
        }
        this.cacheability = cacheLevel;
    }

    /**
     * @throws IllegalStateException when no resource id was set
     */
    @Override
    public String toString() {
        if (resourceId == null) {
            throw new IllegalStateException("resource URLs need a resource id (a web-app path)");
        }
        // Only the resource id goes into the URL; nothing else set on this object is written.
        return rewriter.rewriteUrl(resourceId);
    }
}
