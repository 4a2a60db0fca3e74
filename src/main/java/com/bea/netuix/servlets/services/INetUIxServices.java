package com.bea.netuix.servlets.services;

import com.bea.netuix.nf.IRenderCache;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.servlets.controls.Capability;
import com.bea.netuix.servlets.controls.EntitledUIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.util.IFilesystemChangeDetector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Container hooks for portal-specific checks and factories. The default implementation shows that
 * several methods may return null or 0, so callers must allow for both.
 */
public interface INetUIxServices {
    //set up relevant servlet related information
    public void init(ServletContext servletContext);

    /**
     * Answers whether the given capability is granted on the control for this request. The default
     * grants everything.
     */
    public boolean isCapable(Capability capabilityName, EntitledUIControl control, HttpServletRequest req);

    public boolean checkPortletCategoryEntitlements(Portlet portlet, int[] categoryIdsInts);

    public boolean isParentPlaceholderLocked(Window window);
    public boolean isPlaceholderLocked(Placeholder placeholder);

    /**
     * Callers must allow for a null id. The default implementation returns null.
     */
    public String createAppResourceId(String desktopId, String definitionId, String resourcePath);

    public String createLibraryResourceId(String namespace, String desktopId, String shortResourceName);

    public boolean isDesktopCapable(Capability capability, Desktop desktop);

    public String getPortalDesktopSeparator();

    public String getResourceIdDelimiter();

    public boolean checkPortalLicense();

    public boolean checkPortalFrameworkLicense();

    //for getting information about restricted Portal usage
    public boolean checkRestrictedPortalFrameworkLicense();
    /**
     * The default reports 0 for both limits.
     */
    public int getRestrictedPortalLimit();
    public int getRestrictedPortletLimit();

    public void deletePortlet(HttpServletRequest req, String instanceId, String placementId);

    /**
     * Called once per cache wanted. The default returns a new, independent cache on every call.
     */
    public IRenderCache createCache();

    /**
     * May return null. The default does.
     */
    public IControlTreeWalkerPool createControlTreeWalkerPool();

    public void fixupControlTreeWalkerResponse(HttpServletRequest request, HttpServletResponse response);

    /**
     * The argument is the caller's own default. Implementations are free to override it, and the
     * default always answers false.
     */
    public boolean isProductionMode(boolean defaultProductionMode);

    /**
     * Returns the instance id of the primary portlet on the desktop
     * whose config file is specified by the parameter
     * @param standaloneDesktopId config file ID
     * @param req the current request
     * @return primary portlet instance ID, or null if not found
     * @throws Exception
     */
    public Integer getPrimaryInstanceId(String standaloneDesktopId, HttpServletRequest req) throws Exception;

    //free up all opened servlet context related stuff
    public void reset();

    /**
     * Creates a detector bound to the given servlet context.
     */
    public IFilesystemChangeDetector createFilesystemChangeDetector(ServletContext servletContext);
}
