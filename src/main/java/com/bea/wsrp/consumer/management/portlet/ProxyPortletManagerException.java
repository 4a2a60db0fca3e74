package com.bea.wsrp.consumer.management.portlet;

/**
 * Checked failure raised by the proxy portlet state manager operations. Callers of
 * getPortletState, getPortletStateChange and updatePortletState must handle or declare it.
 */
public class ProxyPortletManagerException extends Exception
{
    /**
     * Creates a new <code>ProxyPortletManagerException</code> instance with a
     * message.
     *
     * @param msg a <code>String</code> value
     */
    public ProxyPortletManagerException(String msg)
    {
        super(msg);
    }

    /**
     * Creates a new <code>ProxyPortletManagerException</code> instance
     * wrapping a lower level exception.
     *
     * @param cause a <code>Throwable</code> value containing the original
     *              cause of this exception.
     */
    public ProxyPortletManagerException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates a new <code>ProxyPortletManagerException</code> instance with a
     * message, wrapping a lower level exception.
     *
     * @param msg   a <code>String</code> value describing the problem being
     *              packaged
     * @param cause a <code>Throwable</code> value containing the original
     *              cause of this exception.
     */
    public ProxyPortletManagerException(String msg, Throwable cause)
    {
        super(msg, cause);
    }


}
