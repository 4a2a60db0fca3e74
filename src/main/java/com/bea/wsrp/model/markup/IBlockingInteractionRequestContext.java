/*
 * Adds what a blocking interaction carries to the getMarkup view of a call: the interaction state,
 * the portlet state change policy, the end user's form parameters and the uploaded post body.
 * Interceptors read and replace each through paired getters and setters.
 */
package com.bea.wsrp.model.markup;

import com.bea.wsrp.ext.holders.InteractionRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A performBlockingInteraction call as interceptors see it.
 */
public interface IBlockingInteractionRequestContext extends IGetMarkupRequestContext {
    /**
     * Typed as Object because the setters below accept an XmlPayload, an InteractionRequestState
     * or any object, so callers check the runtime type before casting.
     */
    Object getInteractionRequestState();

    void setInteractionRequestState(XmlPayload xmlPayload);

    void setInteractionRequestState(InteractionRequestState interactionRequestState);

    void setInteractionRequestState(Object state);

    PortletStateChange getPortletStateChange();

    void setPortletStateChange(PortletStateChange portletStateChange);

    String getInteractionState();

    void setInteractionState(String interactionState);

    /**
     * Keyed by parameter name, with an array per name because one form field can carry several
     * values.
     */
    Map<String, String[]> getFormParameters();

    void addFormParameter(String name, String value);

    void addFormParameter(String name, String[] values);

    void setFormParameter(String name, String[] values);

    /**
     * The body of the end user's post.
     */
    InputStream getUploadedData() throws IOException;

    void setUploadedData(InputStream inputStream);

    boolean isStreamUploadOn();

    void setStreamUploadOn(boolean streamUploadOn);

    boolean isReadUploadOn();

    void setReadUploadOn(boolean readUploadOn);

    IUploadContext addUploadContext();
}
