/*
 * Binds the userContext child of a parent DomBean: the key as child text, and the profile as a
 * child element viewed through UserProfileImpl.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IUserContext;
import com.bea.wsrp.model.markup.IUserProfile;

/**
 * The userContext of a request: userContextKey and profile.
 */
public class UserContextImpl extends DomBean implements IUserContext {
    /**
     * userCategories is listed among the child names, but no accessor in this class reads or
     * writes it.
     */
    private static final String[] ORDER = {
        "userContextKey", "userCategories", "profile", "extensions"};

    public UserContextImpl(DomBean parent) {
        super(parent, "userContext", ORDER);
    }

    public String getUserContextKey() {
        return getChildText("userContextKey");
    }

    public void setUserContextKey(String userContextKey) {
        setChildText("userContextKey", userContextKey);
    }

    /**
     * Returns null without a profile child; otherwise it returns a fresh view on the existing one.
     */
    public IUserProfile getUserProfile() {
        return getChild("profile") == null ? null : new UserProfileImpl(this);
    }

    /**
     * Adds the profile, or returns the one there is.
     */
    public IUserProfile addUserProfile() {
        if (getChild("profile") == null) {
            addChild("profile");
        }
        return new UserProfileImpl(this);
    }
}
