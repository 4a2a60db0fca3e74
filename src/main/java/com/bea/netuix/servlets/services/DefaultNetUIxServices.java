/*
 * Implements INetUIxServices with fixed answers: capability, entitlement and license checks pass,
 * placeholders are never locked, and the id, separator, delimiter and path methods return null.
 * Restricted limits are zero and production mode is off. The only working pieces are a
 * per-instance in-memory render cache and a SimpleFilesystemChangeDetector built from the servlet
 * context.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.EntitledUIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.util.IFilesystemChangeDetector;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultNetUIxServices implements INetUIxServices {

    public DefaultNetUIxServices() {
    }

    public void init(ServletContext servletContext) {
    }
    
    public boolean isCapable(Capability capability, EntitledUIControl uiControl, HttpServletRequest request) {
        return true;
    }

    public boolean isParentPlaceholderLocked(Window window) {
        return false;
    }

    public boolean isPlaceholderLocked(Placeholder placeholder) {
        return false;
    }


    /**
     * The category id array is not read, so null or empty arrays also pass.
     */
    public boolean checkPortletCategoryEntitlements(Portlet portlet, int[] categoryIdsInts) {
        return true;
    }

    /**
     * Returns null for any input, as createLibraryResourceId below does.
     */
    public String createAppResourceId(String desktopId, String instanceResourceId, String resourceType) {
        return null;
    }

    public String createLibraryResourceId(String resourceType, String desktopId, String defResourceId) {
        return null;
    }

    public boolean isDesktopCapable(Capability capability, Desktop desktop) {
        return true;
    }

    public String getPortalDesktopSeparator() {
        return null;
    }

    public String getResourceIdDelimiter() {
        return null;
    }

    public String resolveRelativeURIPath(String uriPath) {
        return null;
    }

    public boolean checkPortalLicense() {
        return true;
    }

    public boolean checkPortalFrameworkLicense() {
        return true;
    }

    public void deletePortlet(HttpServletRequest request, String portletInstanceId, String portalId) {
        // Do nothing
    }

    /**
     * Each call returns a new cache with its own map, so content stored in one cache is not seen
     * by another.
     */
    public IRenderCache createCache() {
        return new DefaultRenderCache();
    }
    
    /**
     * setup, flush, release and checkNewUser do nothing, so stored entries stay in the map until
     * the cache object itself is discarded.
     */
    class DefaultRenderCache implements IRenderCache {
        HashMap data = new HashMap();
        public void setup(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
            // Do nothing
        }
    
        public void flush(UIControl uiControl) {
            // Do nothing
        }
    
        public void release() {
            // Do nothing
        }
    
        public void checkNewUser() {
            // Do nothing
        }
    
        /**
         * Reads and writes are synchronized on the cache instance, so concurrent calls on one
         * cache do not interleave inside the HashMap. A key stored with null content reads back as
         * null, the same as a missing key.
         */
        public synchronized Object getCachedContent(UIControl uiControl) {
            return data.get(uiControl.getUniqueKey());
        }
    
        /**
         * Replaces any earlier content for the same unique key; contentType and cacheScope are
         * ignored.
         */
        public synchronized void setCachedContent(UIControl uiControl, Object content, int contentType, int cacheScope) {
            data.put(uiControl.getUniqueKey(),content);
        }
    }


    public IControlTreeWalkerPool createControlTreeWalkerPool() {
        return null;
    }

    public void fixupControlTreeWalkerResponse(HttpServletRequest request, HttpServletResponse response) {
        // not required
    }

    /**
     * Returns false even when the NetUI flag passed in is true.
     */
    public boolean isProductionMode(boolean isNetUIProductionMode) {
        return false;
    }

    public Integer getPrimaryInstanceId(String standaloneDesktopFile, HttpServletRequest request) throws Exception
    {
        return null;
    }

    public void reset() {
    }

    public boolean checkRestrictedPortalFrameworkLicense() {
        return true;
    }

    /**
     * Both restricted limits are 0, while checkRestrictedPortalFrameworkLicense returns true.
     */
    public int getRestrictedPortalLimit() {
        return 0;
    }

    public int getRestrictedPortletLimit() {
        return 0;
    }
    
    public IFilesystemChangeDetector createFilesystemChangeDetector(ServletContext servletContext) {
        return new SimpleFilesystemChangeDetector(servletContext);
    }



}
