package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.model.IPortletContext;

/**
 * This class is an implementation of IPortletContext By using this implementation, users can
 * manipulate the information relatif to a portlet on a Producer.
 * 
 */
class PortletContextImpl
        implements IPortletContext
{
    private String portletHandle;

    private byte[] portletState;

    /**
     * The state array is stored and returned by reference and never copied, so a caller's later
     * changes to it show up here.
     */
    PortletContextImpl(String portletHandle, byte[] portletState)
    {

        this.portletHandle = portletHandle;

        this.portletState = portletState;
    }

    public String getPortletHandle()
    {
        return portletHandle;
    }

    public byte[] getPortletState()
    {
        return portletState;
    }

    public void setPortletHandle(String portletHandle)
    {
        this.portletHandle = portletHandle;
    }

    public void setPortletState(byte[] portletState)
    {
        this.portletState = portletState;
    }
}
