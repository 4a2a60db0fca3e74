/*
 * A read-only view of a getResource answer: the content as text or bytes, its MIME type and
 * character set, the session and the portlet context.
 */
package com.bea.wsrp.model.markup;

import com.bea.wsrp.model.IPortletContext;

/**
 * A getResource answer as interceptors see it.
 */
public interface IGetResourceResponseContext extends IBaseResponseContext {
    String getSessionID();

    IPortletContext getPortletContext();

    String getMimeType();

    String getMarkupString();

    byte[] getMarkupBinary();

    String getMarkupCharacterSet();
}
