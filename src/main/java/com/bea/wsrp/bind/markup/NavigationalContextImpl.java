/*
 * Views a navigationalContext. The opaque value is a child text, and the public values are named
 * strings, one per value. They are regrouped into PortletParameters on read and flattened back on
 * write.
 */
package com.bea.wsrp.bind.markup;

import com.bea.netuix.util.PortletParameters;
import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.INavigationalContext;

import java.util.List;
import java.util.Map;

/**
 * A navigationalContext: opaqueValue, and publicValues as named strings (one per value).
 * WSRP 1.0 messages carry only the opaque value, as navigationalState.
 */
public class NavigationalContextImpl extends DomBean implements INavigationalContext {
    private static final String[] ORDER = {"opaqueValue", "publicValues", "extensions"};

    public NavigationalContextImpl(DomBean parent) {
        super(parent, "navigationalContext", ORDER);
    }

    public String getOpaqueValue() {
        return getChildText("opaqueValue");
    }

    public void setOpaqueValue(String opaqueValue) {
        setChildText("opaqueValue", opaqueValue);
    }

    public PortletParameters getPublicValues() {
        Map<String, List<String>> values = getNamedStrings("publicValues");
        // No public values reads as null, not as an empty PortletParameters.
        if (values.isEmpty()) {
            return null;
        }
        PortletParameters publicValues = new PortletParameters();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            publicValues.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        return publicValues;
    }

    /**
     * Replaces the public values; null or empty sends none.
     */
    public void setPublicValues(PortletParameters publicValues) {
        // Old values are removed first, so the call replaces rather than merges.
        removeChildren("publicValues");
        if (publicValues == null) {
            return;
        }
        for (Map.Entry<String, String[]> entry : publicValues.entrySet()) {
            String[] values = entry.getValue();
            // A null array still writes the name once with a null value, keeping the name present.
            // An empty array writes nothing, so that name is gone on the next read.
            if (values == null) {
                addNamedString("publicValues", entry.getKey(), null);
                continue;
            }
            for (String value : values) {
                addNamedString("publicValues", entry.getKey(), value);
            }
        }
    }
}
