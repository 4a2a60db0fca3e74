/*
 * Binds the portletContext child of a parent DomBean to the IPortletContext accessors. The handle
 * is stored as child text and the state as binary child content, both through DomBean child
 * helpers.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.IPortletContext;

/**
 * The portletContext of a request or an answer: portletHandle and portletState.
 */
public class PortletContextImpl extends DomBean implements IPortletContext {
    /**
     * Child names handed to the DomBean constructor; extensions is listed even though no accessor
     * in this class reads or writes it.
     */
    private static final String[] ORDER = {"portletHandle", "portletState", "extensions"};

    public PortletContextImpl(DomBean parent) {
        super(parent, "portletContext", ORDER);
    }

    public String getPortletHandle() {
        return getChildText("portletHandle");
    }

    public void setPortletHandle(String portletHandle) {
        setChildText("portletHandle", portletHandle);
    }

    public byte[] getPortletState() {
        return getChildBinary("portletState");
    }

    public void setPortletState(byte[] portletState) {
        setChildBinary("portletState", portletState);
    }
}
