/*
 * Binds the resourceParams child of a parent DomBean for getResource. Resource ID, state and
 * cacheability are child text, and form parameters are repeated named strings. Each upload context
 * is a newly added child wrapped in UploadContextImpl. The portlet state change is stored as its
 * enum constant's name and converted back through InteractionParamsImpl.toPortletStateChange.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IResourceParams;
import com.bea.wsrp.model.markup.IUploadContext;
import com.bea.wsrp.model.markup.PortletStateChange;

/**
 * The resourceParams of getResource: portletStateChange, formParameters, uploadContexts,
 * resourceID, resourceState and resourceCacheability.
 */
public class ResourceParamsImpl extends DomBean implements IResourceParams {
    private static final String[] ORDER = {
        "portletStateChange", "formParameters", "uploadContexts", "resourceID", "resourceState",
        "resourceCacheability", "extensions"};

    public ResourceParamsImpl(DomBean parent) {
        super(parent, "resourceParams", ORDER);
    }

    public String getResourceID() {
        return getChildText("resourceID");
    }

    public void setResourceID(String resourceID) {
        setChildText("resourceID", resourceID);
    }

    public String getResourceState() {
        return getChildText("resourceState");
    }

    public void setResourceState(String resourceState) {
        setChildText("resourceState", resourceState);
    }

    public String getResourceCacheability() {
        return getChildText("resourceCacheability");
    }

    public void setResourceCacheability(String resourceCacheability) {
        setChildText("resourceCacheability", resourceCacheability);
    }

    /**
     * Adds one formParameters entry per value, all under the same name, so values {"a","b"} for
     * "x" yield two entries. Earlier entries are kept, and a null array throws
     * NullPointerException in the loop.
     */
    public void addFormParam(String name, String[] values) {
        for (String value : values) {
            addNamedString("formParameters", name, value);
        }
    }

    /**
     * Each call appends another uploadContexts element, and the returned view writes into that new
     * element.
     */
    public IUploadContext addUploadContext() {
        return new UploadContextImpl(addChild("uploadContexts"));
    }

    public PortletStateChange getPortletStateChange() {
        return InteractionParamsImpl.toPortletStateChange(getChildText("portletStateChange"));
    }

    /**
     * Writes the constant's name so that getPortletStateChange can parse it back; a null change
     * passes null to setChildText.
     */
    public void setPortletStateChange(PortletStateChange portletStateChange) {
        setChildText("portletStateChange",
                     portletStateChange == null ? null : portletStateChange.name());
    }
}
