package com.bea.netuix.servlets.attributes;

import com.bea.netuix.nf.UIControlData;

import java.util.Locale;

/**
 * An attribute declared on a control in a desktop file: AttributesHelper.initialize seeds the
 * control's portal attributes with it. The factory fills it through the String setters.
 */
public class PortalAttributeControlData extends UIControlData {

    /**
     * This is the default when setScope is never called.
     */
    private PortalAttributes.Scope scope = PortalAttributes.Scope.REQUEST;

    private String name;

    private String value;

    /**
     * The scope the attribute is stored in; REQUEST unless set.
     */
    public PortalAttributes.Scope getScope() {
        return scope;
    }

    /**
     * @param scope "request", "session" or "application", in any letter case
     * @throws IllegalArgumentException for any other value
     */
    public void setScope(String scope) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale; under a Turkish
        // default "session" would become "SESSİON" and valueOf would fail. trim allows surrounding
        // spaces. A null scope throws NullPointerException.
        this.scope = PortalAttributes.Scope.valueOf(scope.trim().toUpperCase(Locale.ENGLISH));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
