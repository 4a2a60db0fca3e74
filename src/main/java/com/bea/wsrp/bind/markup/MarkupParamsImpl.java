/*
 * Views the markupParams child of a markup request. Single values are child texts or a boolean,
 * and list values are repeated child texts read back in order. clientData and navigationalContext
 * are nested views added on demand, and the markup request state sits in the extensions. Mode and
 * window state are converted to their WSRP names on write but read back as stored.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.ext.holders.MarkupRequestState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IClientData;
import com.bea.wsrp.model.markup.IMarkupParams;
import com.bea.wsrp.model.markup.INavigationalContext;
import com.bea.wsrp.util.WsrpConstantUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The markupParams of a request. Locales are written as language tags ("en-US"); the markup
 * request state is an extension.
 */
public class MarkupParamsImpl extends DomBean implements IMarkupParams {
    private static final String[] ORDER = {
        "secureClientCommunication", "locales", "mimeTypes", "mode", "windowState", "clientData",
        "navigationalContext", "markupCharacterSets", "validateTag", "validNewModes",
        "validNewWindowStates", "extensions"};

    /**
     * Name under which the request state is kept in the extensions.
     */
    private static final String MARKUP_REQUEST_STATE = "markupRequestState";

    public MarkupParamsImpl(DomBean parent) {
        super(parent, "markupParams", ORDER);
    }

    public boolean isSecureClientCommunication() {
        // An absent flag reads as false.
        return getChildBoolean("secureClientCommunication", false);
    }

    public void setSecureClientCommunication(boolean secureClientCommunication) {
        setChildBoolean("secureClientCommunication", secureClientCommunication);
    }

    /**
     * Typed Object because three kinds of state can be set under the same name.
     */
    public Object getMarkupRequestState() {
        return getExtensionState(MARKUP_REQUEST_STATE);
    }

    public void setMarkupRequestState(XmlPayload xmlPayload) {
        setExtensionState(MARKUP_REQUEST_STATE, xmlPayload);
    }

    public void setMarkupRequestState(MarkupRequestState markupRequestState) {
        setExtensionState(MARKUP_REQUEST_STATE, markupRequestState);
    }

    public void setMarkupRequestState(Serializable state) {
        setExtensionState(MARKUP_REQUEST_STATE, state);
    }

    public List<Locale> getLocales() {
        List<Locale> locales = new ArrayList<Locale>();
        // Each stored tag is trimmed and parsed back, so a value written by addLocale round trips:
        // Locale.US is stored as "en-US" and reads back as a locale equal to Locale.US.
        for (String tag : getChildTexts("locales")) {
            locales.add(Locale.forLanguageTag(tag.trim()));
        }
        return locales;
    }

    public void addLocale(Locale locale) {
        // The locale must not be null. It is written as a language tag, not with toString, which
        // would give "en_US".
        addChildText("locales", locale.toLanguageTag());
    }

    public List<String> getMimeTypes() {
        return getChildTexts("mimeTypes");
    }

    public void addMimeType(String mimeType) {
        addChildText("mimeTypes", mimeType);
    }

    public String getMode() {
        // Returns the text as written, so a mode set as "edit" reads back as "wsrp:edit".
        return getChildText("mode");
    }

    /**
     * Written with its WSRP name: "edit" becomes "wsrp:edit"; custom modes stay as they are.
     */
    public void setMode(String mode) {
        setChildText("mode", WsrpConstantUtils.getNamespacedModeName(mode));
    }

    public String getWindowState() {
        return getChildText("windowState");
    }

    /**
     * Written with its WSRP name: "maximized" becomes "wsrp:maximized".
     */
    public void setWindowState(String windowState) {
        setChildText("windowState", WsrpConstantUtils.getNamespacedWindowStateName(windowState));
    }

    public IClientData getClientData() {
        // Null when absent; addClientData creates it.
        return getChild("clientData") == null ? null : new ClientDataImpl(this);
    }

    public IClientData addClientData() {
        // Added only when absent, so repeated calls share one clientData child.
        if (getChild("clientData") == null) {
            addChild("clientData");
        }
        return new ClientDataImpl(this);
    }

    public INavigationalContext getNavigationalContext() {
        return getChild("navigationalContext") == null ? null : new NavigationalContextImpl(this);
    }

    public INavigationalContext addNavigationalContext() {
        // Same rule as addClientData: there is at most one navigationalContext.
        if (getChild("navigationalContext") == null) {
            addChild("navigationalContext");
        }
        return new NavigationalContextImpl(this);
    }

    public List<String> getMarkupCharacterSets() {
        return getChildTexts("markupCharacterSets");
    }

    public void addMarkupCharacterSet(String markupCharacterSet) {
        // Each call appends one more character set, and nothing removes duplicates.
        addChildText("markupCharacterSets", markupCharacterSet);
    }
}
