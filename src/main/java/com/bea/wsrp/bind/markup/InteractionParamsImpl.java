/*
 * Views the interactionParams child of a blocking interaction body. Simple parts are child texts.
 * Form parameters are stored as one named string per value under formParameters and regrouped by
 * name on read. The request state lives in the extensions under its own name. toPortletStateChange
 * is also used by EventParamsImpl.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.ext.holders.InteractionRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IInteractionParams;
import com.bea.wsrp.model.markup.IUploadContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interactionParams of performBlockingInteraction: portletStateChange, interactionState,
 * formParameters (named strings, one per value) and uploadContexts. The interaction request
 * state is an extension.
 */
public class InteractionParamsImpl extends DomBean implements IInteractionParams {
    private static final String[] ORDER = {
        "portletStateChange", "interactionState", "formParameters", "uploadContexts",
        "extensions"};

    private static final String INTERACTION_REQUEST_STATE = "interactionRequestState";

    public InteractionParamsImpl(DomBean parent) {
        super(parent, "interactionParams", ORDER);
    }

    /**
     * Typed Object because three kinds of state can be set under the same name.
     */
    public Object getInteractionRequestState() {
        return getExtensionState(INTERACTION_REQUEST_STATE);
    }

    public void setInteractionRequestState(XmlPayload xmlPayload) {
        setExtensionState(INTERACTION_REQUEST_STATE, xmlPayload);
    }

    public void setInteractionRequestState(InteractionRequestState interactionRequestState) {
        setExtensionState(INTERACTION_REQUEST_STATE, interactionRequestState);
    }

    public void setInteractionRequestState(Serializable state) {
        setExtensionState(INTERACTION_REQUEST_STATE, state);
    }

    public PortletStateChange getPortletStateChange() {
        return toPortletStateChange(getChildText("portletStateChange"));
    }

    public void setPortletStateChange(PortletStateChange portletStateChange) {
        setChildText("portletStateChange",
                     portletStateChange == null ? null : portletStateChange.name());
    }

    public String getInteractionState() {
        return getChildText("interactionState");
    }

    public void setInteractionState(String interactionState) {
        setChildText("interactionState", interactionState);
    }

    public Map<String, String[]> getFormParameters() {
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        // The LinkedHashMap keeps the order in which getNamedStrings yields the names, and each
        // name's values become an array: a=1, a=2, b=3 read as a=[1,2], b=[3]. The map is built
        // anew, so changing it writes nothing back.
        for (Map.Entry<String, List<String>> entry : getNamedStrings("formParameters").entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        return parameters;
    }

    public void addFormParameter(String name, String value) {
        addNamedString("formParameters", name, value);
    }

    public void addFormParameter(String name, String[] values) {
        // Adds to any values the name already has; values must not be null, because the loop reads
        // the array directly.
        for (String value : values) {
            addNamedString("formParameters", name, value);
        }
    }

    public void setFormParameter(String name, String[] values) {
        // Removing the name first makes this a replace: a=[0] set to {"1","2"} ends as a=[1,2],
        // and null leaves the name with no values.
        removeNamedStrings("formParameters", name);
        if (values != null) {
            addFormParameter(name, values);
        }
    }

    public IUploadContext addUploadContext() {
        // Appends a new uploadContexts element on each call.
        return new UploadContextImpl(addChild("uploadContexts"));
    }

    /**
     * The change named by the text, or null for none or an unknown name.
     */
    static PortletStateChange toPortletStateChange(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Trimmed so that surrounding whitespace in the XML text still matches; an unknown
            // name is caught and read as null instead of failing the read.
            return PortletStateChange.valueOf(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
