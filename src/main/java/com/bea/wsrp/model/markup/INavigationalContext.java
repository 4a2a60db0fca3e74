package com.bea.wsrp.model.markup;

import com.bea.netuix.util.PortletParameters;

/**
 * The navigational state of a portlet: the opaque value only the producer understands, and the
 * public values (public render parameters) the portal shares between portlets.
 */
public interface INavigationalContext {
    String getOpaqueValue();

    /**
     * The value is passed back to the producer unchanged, since only the producer understands it.
     */
    void setOpaqueValue(String opaqueValue);

    /**
     * The public values, or null when there are none.
     */
    PortletParameters getPublicValues();

    void setPublicValues(PortletParameters publicValues);
}
