/*
 * Exposes a getMarkup answer to interceptors: the markup as text or bytes with its MIME type,
 * character set and locale, the cache fields, the preferred title and the producer session with
 * its expiry.
 */
package com.bea.wsrp.model.markup;

import com.bea.wsrp.ext.holders.MarkupResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;

/**
 * A getMarkup answer as interceptors see it.
 */
public interface IGetMarkupResponseContext extends IBaseResponseContext {
    /**
     * Typed as Object because the setters accept an XmlPayload or a MarkupResponseState, so
     * callers check the type.
     */
    Object getMarkupResponseState();

    void setMarkupResponseState(XmlPayload xmlPayload);

    void setMarkupResponseState(MarkupResponseState markupResponseState);

    String getMarkupString();

    void setMarkupString(String markupString);

    byte[] getMarkupBinary();

    void setMarkupBinary(byte[] markupBinary);

    String getMimeType();

    void setMimeType(String mimeType);

    String getMarkupCharacterSet();

    void setMarkupCharacterSet(String encoding);

    String getLocale();

    boolean isRequiresUrlRewritingOn();

    void setRequiresUrlRewritingOn(boolean requiresUrlRewritingOn);

    /**
     * The expires, user scope and validate tag fields have no setters here, so interceptors can
     * only read them.
     */
    int getExpires();

    String getUserScope();

    String getValidateTag();

    String getPreferredTitle();

    void setPreferredTitle(String title);

    String getSessionID();

    void setSessionID(String sessionID);

    int getSessionExpires();

    void setSessionExpires(int sessionExpires);
}
