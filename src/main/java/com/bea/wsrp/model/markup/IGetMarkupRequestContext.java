/*
 * Adds the getMarkup parameters to the base call for interceptors. These are the locales, MIME
 * types, mode, window state, user agent, navigational state and character sets, plus the instance
 * key, namespace prefix, session, URL templates and look-and-feel values, each exposed as a plain
 * getter or setter.
 */
package com.bea.wsrp.model.markup;

import com.bea.netuix.util.PortletParameters;
import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A getMarkup call as interceptors see it.
 */
public interface IGetMarkupRequestContext extends IBaseRequestContext {
    boolean isSecureClientCommunicationOn();

    /**
     * Typed as Object because the state may be set as an XmlPayload, a MarkupRequestState or any
     * other object, so callers check the type before casting.
     */
    Object getMarkupRequestState();

    void setMarkupRequestState(XmlPayload xmlPayload);

    void setMarkupRequestState(MarkupRequestState markupRequestState);

    void setMarkupRequestState(Object state);

    List<Locale> getLocales();

    void addLocale(Locale locale);

    List<String> getMimeTypes();

    void addMimeType(String mimeType);

    String getMode();

    void setMode(String mode);

    String getWindowState();

    void setWindowState(String windowState);

    String getUserAgent();

    void setUserAgent(String userAgent);

    String getRequestVerb();

    void setRequestVerb(String requestVerb);

    String getNavigationalState();

    void setNavigationalState(String navigationalState);

    PortletParameters getPublicNavigationalState();

    void setPublicNavigationalState(PortletParameters publicValues);

    /**
     * Returned as a Set, so it holds no duplicate character set names.
     */
    Set<String> getMarkupCharacterSets();

    void addMarkupCharacterSet(String markupCharacterSet);

    String getPortletInstanceKey();

    String getNamespacePrefix();

    String getSessionID();

    void setSessionID(String sessionID);

    String getUserAuthentication();

    IUrlTemplates getTemplates();

    void setTemplates(IUrlTemplates templates);

    String getThemeName();

    String getSkin();

    String getSkeleton();

    boolean isReturnContentToCaller();
}
