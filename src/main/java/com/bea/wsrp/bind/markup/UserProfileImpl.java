/*
 * Binds the profile child of a user context. Apart from the child names in ORDER, only user
 * properties are handled. Each one is added as a userProperty extension with a name attribute and
 * found again by a linear scan.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IUserProfile;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * The profile of a user context. The portal's user properties are sent as extensions
 * <code>&lt;userProperty name="set/property"&gt;value&lt;/userProperty&gt;</code>.
 */
public class UserProfileImpl extends DomBean implements IUserProfile {
    private static final String[] ORDER = {
        "name", "bdate", "gender", "employerInfo", "homeInfo", "businessInfo", "extensions"};

    private static final String USER_PROPERTY = "userProperty";

    public UserProfileImpl(DomBean parent) {
        super(parent, "profile", ORDER);
    }

    /**
     * A null value is not sent.
     */
    public void addUserProperty(String name, Object value) {
        if (value == null) {
            return;
        }
        String text;
        // Dates and Calendars are written as Instant text, which is ISO-8601 in UTC; other values
        // use String.valueOf.
        if (value instanceof Date) {
            text = ((Date) value).toInstant().toString();
        } else if (value instanceof Calendar) {
            text = ((Calendar) value).toInstant().toString();
        } else {
            text = String.valueOf(value);
        }
        // Adding never replaces, so the same name can appear on several userProperty extensions.
        Element property = addExtension(USER_PROPERTY);
        property.setAttribute("name", name);
        property.setTextContent(text);
    }

    /**
     * Returns the text of the first userProperty with that name, or null when there is none; later
     * duplicates are never reached.
     */
    public String getUserProperty(String name) {
        for (Element property : getExtensions(USER_PROPERTY)) {
            if (property.getAttribute("name").equals(name)) {
                return property.getTextContent();
            }
        }
        return null;
    }
}
