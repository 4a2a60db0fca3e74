package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IMimeResponse;

/**
 * Content returned by a producer (a markupContext or resourceContext): mimeType, itemString or
 * itemBinary (base64), locale, requiresRewriting. WSRP 1.0 calls the items markupString and
 * markupBinary and the flag requiresUrlRewriting.
 */
public class MimeResponseImpl extends DomBean implements IMimeResponse {
    /**
     * One order serves markupContext and resourceContext alike. A child a given element does not
     * use is simply never written.
     */
    private static final String[] ORDER = {
        "useCachedItem", "mimeType", "itemString", "itemBinary", "locale", "requiresRewriting",
        "cacheControl", "preferredTitle", "extensions"};

    /**
     * A view of the named child of parent, e.g. "resourceContext".
     */
    public MimeResponseImpl(DomBean parent, String name) {
        // The name picks which child of parent this view reads and writes.
        super(parent, name, ORDER);
    }

    public String getMimeType() {
        return getChildText("mimeType");
    }

    public void setMimeType(String mimeType) {
        setChildText("mimeType", mimeType);
    }

    public String getItemString() {
        return getChildText("itemString");
    }

    public void setItemString(String itemString) {
        // Setting itemString does not clear itemBinary, and setting itemBinary does not clear
        // itemString.
        setChildText("itemString", itemString);
    }

    public byte[] getItemBinary() {
        return getChildBinary("itemBinary");
    }

    public void setItemBinary(byte[] itemBinary) {
        setChildBinary("itemBinary", itemBinary);
    }

    public String getLocale() {
        return getChildText("locale");
    }

    public void setLocale(String locale) {
        // Free text here. Unlike the locales of the markup params, this is not parsed.
        setChildText("locale", locale);
    }

    public boolean isRequiresRewriting() {
        // False is the default given for this flag.
        return getChildBoolean("requiresRewriting", false);
    }

    public void setRequiresRewriting(boolean requiresRewriting) {
        setChildBoolean("requiresRewriting", requiresRewriting);
    }
}
