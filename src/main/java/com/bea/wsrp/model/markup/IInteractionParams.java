package com.bea.wsrp.model.markup;

import com.bea.wsrp.ext.holders.InteractionRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;

import java.io.Serializable;
import java.util.Map;

/**
 * What a blocking interaction carries besides the markup params: the form fields and uploads of
 * the end user's post, the interaction state and what may happen to the portlet state.
 */
public interface IInteractionParams {
    /**
     * The interaction request state (extension): an {@link XmlPayload}, or the object that was
     * set.
     */
    Object getInteractionRequestState();

    void setInteractionRequestState(XmlPayload xmlPayload);

    void setInteractionRequestState(InteractionRequestState interactionRequestState);

    /**
     * This overload takes Serializable, not Object, so an argument typed only as Object does not
     * compile against these setters.
     */
    void setInteractionRequestState(Serializable state);

    PortletStateChange getPortletStateChange();

    void setPortletStateChange(PortletStateChange portletStateChange);

    String getInteractionState();

    void setInteractionState(String interactionState);

    /**
     * The form parameters by name, in the order they were added; a copy.
     */
    Map<String, String[]> getFormParameters();

    /**
     * Adds to any values already held under the name, while setFormParameter replaces them.
     */
    void addFormParameter(String name, String value);

    void addFormParameter(String name, String[] values);

    /**
     * Replaces the values of the named parameter.
     */
    void setFormParameter(String name, String[] values);

    IUploadContext addUploadContext();
}
