package com.bea.wsrp.consumer.controls;

import com.bea.netuix.nf.UIControl;

/**
 * Base class for architected ProxyPortlet children that know that their parent is a ProxyPortlet. Not intended for usage by customers.
 *
 */
public class ProxyPortletChild
        extends UIControl
{
    private ProxyPortlet parent = null;

    /**
     * gets the proxyportlet that this child is associated with
     *
     * @return the associated proxy portlet
     */
    protected ProxyPortlet getProxyPortlet()
    {
        // Walks up the parent chain to the nearest ProxyPortlet and caches it. If none is found,
        // null is returned and the search runs again on the next call.
        if( parent == null )
        {
            UIControl control = null;
            // figure out who the proxyportlet parent is
            for( UIControl uiControl = this;
                 ( control = uiControl.getParent() ) != null;
                 uiControl = control )
            {
                if( control instanceof ProxyPortlet )
                {
                    parent = (ProxyPortlet) control;
                    break;
                }
            }
        }
        return parent;
    }

}
