/*
 * Adds the form parameters, uploads and portlet state change policy of a post to a resource URL to
 * the getMarkup view of a call.
 */
package com.bea.wsrp.model.markup;

/**
 * A getResource call as interceptors see it.
 */
public interface IGetResourceRequestContext extends IGetMarkupRequestContext {
    void addFormParameter(String name, String value);

    void addFormParameter(String name, String[] values);

    IUploadContext addUploadContext();

    PortletStateChange getPortletStateChange();

    void setPortletStateChange(PortletStateChange portletStateChange);
}
