package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.ICacheControl;
import com.bea.wsrp.model.markup.IMarkupContext;

/**
 * The markupContext of a getMarkup answer or update response. Where the markup is (inline or
 * stream) is the extension markupRef.
 */
public class MarkupContextImpl extends MimeResponseImpl implements IMarkupContext {
    /**
     * Extension name that says where the markup is.
     */
    private static final String MARKUP_REF = "markupRef";

    public MarkupContextImpl(DomBean parent) {
        // Uses the MimeResponseImpl order, which includes cacheControl and preferredTitle.
        super(parent, "markupContext");
    }

    public ICacheControl getCacheControl() {
        return getChild("cacheControl") == null ? null : new CacheControlImpl(this);
    }

    public String getPreferredTitle() {
        return getChildText("preferredTitle");
    }

    public void setPreferredTitle(String preferredTitle) {
        setChildText("preferredTitle", preferredTitle);
    }

    /**
     * An absent or unknown value counts as inline.
     */
    public MarkupRef getMarkupRef() {
        String text = getExtensionText(MARKUP_REF);
        if (text != null) {
            try {
                // Trimmed, and the case must match a constant exactly. An unknown value falls
                // through to inline.
                return MarkupRef.valueOf(text.trim());
            } catch (IllegalArgumentException e) {
                // unknown: inline
            }
        }
        return MarkupRef.inline;
    }

    public void setMarkupRef(MarkupRef markupRef) {
        // Stored as the constant's name, which the getter reads back.
        setExtensionText(MARKUP_REF, markupRef == null ? null : markupRef.name());
    }

    /**
     * A state the producer passes with the markup (extension).
     */
    Object getState(String name) {
        // Package-private, so only classes in this package reach a state by name.
        return getExtensionState(name);
    }

    void setState(String name, Object state) {
        setExtensionState(name, state);
    }
}
