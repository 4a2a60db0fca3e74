package com.bea.wsrp.bind;

import com.bea.wsrp.model.IPortletContext;

/**
 * Something that carries the portlet context of a call.
 */
public interface IPortletContextHolder {
    /**
     * The portlet context, or null when there is none.
     */
    IPortletContext getPortletContext();
}
