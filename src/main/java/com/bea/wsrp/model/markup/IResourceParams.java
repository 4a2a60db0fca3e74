package com.bea.wsrp.model.markup;

/**
 * What a getResource call carries besides the markup params: the resource asked for, and the
 * form fields and uploads of a post to a resource URL.
 */
public interface IResourceParams {
    String getResourceID();

    void setResourceID(String resourceID);

    String getResourceState();

    void setResourceState(String resourceState);

    String getResourceCacheability();

    void setResourceCacheability(String resourceCacheability);

    /**
     * Named addFormParam here but addFormParameter on IGetResourceRequestContext, and both take
     * the fields of a post to a resource URL.
     */
    void addFormParam(String name, String[] values);

    IUploadContext addUploadContext();

    PortletStateChange getPortletStateChange();

    void setPortletStateChange(PortletStateChange portletStateChange);
}
