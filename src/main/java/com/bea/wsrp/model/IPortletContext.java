package com.bea.wsrp.model;

/**
 * The portlet a call to a producer is about: the producer's handle of the portlet and the opaque
 * state the producer keeps with the consumer for it.
 */
public interface IPortletContext {
    String getPortletHandle();

    /**
     * The opaque state, or null when the producer keeps none with the consumer.
     */
    byte[] getPortletState();

    void setPortletHandle(String portletHandle);

    /**
     * Null means the producer keeps no state with the consumer, as getPortletState reports.
     */
    void setPortletState(byte[] portletState);
}
