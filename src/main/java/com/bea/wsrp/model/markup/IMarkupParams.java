package com.bea.wsrp.model.markup;

import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * What the producer needs to produce markup: client, locales, MIME types and character sets the
 * client accepts, the portlet's mode, window state and navigational context.
 */
public interface IMarkupParams {
    boolean isSecureClientCommunication();

    void setSecureClientCommunication(boolean secureClientCommunication);

    /**
     * The markup request state (extension): an {@link XmlPayload}, or the object that was set.
     */
    Object getMarkupRequestState();

    void setMarkupRequestState(XmlPayload xmlPayload);

    void setMarkupRequestState(MarkupRequestState markupRequestState);

    /**
     * Only Serializable objects and the two holder types are taken, so an argument typed only as
     * Object does not compile.
     */
    void setMarkupRequestState(Serializable state);

    /**
     * The locales in the order of preference; a copy.
     */
    List<Locale> getLocales();

    void addLocale(Locale locale);

    /**
     * The MIME types in the order of preference; a copy.
     */
    List<String> getMimeTypes();

    void addMimeType(String mimeType);

    String getMode();

    void setMode(String mode);

    String getWindowState();

    void setWindowState(String windowState);

    IClientData getClientData();

    IClientData addClientData();

    INavigationalContext getNavigationalContext();

    INavigationalContext addNavigationalContext();

    /**
     * The character sets the client accepts, in the order of preference; a copy.
     */
    List<String> getMarkupCharacterSets();

    /**
     * This is a List in order of preference, while IGetMarkupRequestContext returns the character
     * sets as a Set.
     */
    void addMarkupCharacterSet(String markupCharacterSet);
}
