/*
 * Reads and writes the cacheControl child of a parent view; the child is looked up on each access
 * and created, in schema order, only when a setter writes a value, so reading changes nothing.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.ICacheControl;

/**
 * The cacheControl of a markup context: expires (seconds), userScope and validateTag.
 */
public class CacheControlImpl extends DomBean implements ICacheControl {
    private static final String[] ORDER = {"expires", "userScope", "validateTag", "extensions"};

    public CacheControlImpl(DomBean parent) {
        super(parent, "cacheControl", ORDER);
    }

    public int getExpires() {
        // An absent or non-numeric expires gives -1; text such as "abc" fails parseInt and falls
        // back to it.
        return getChildInt("expires", -1);
    }

    public void setExpires(int expires) {
        setChildInt("expires", expires);
    }

    public String getUserScope() {
        return getChildText("userScope");
    }

    public void setUserScope(String userScope) {
        // Null removes the userScope child.
        setChildText("userScope", userScope);
    }

    public String getValidateTag() {
        return getChildText("validateTag");
    }

    public void setValidateTag(String validateTag) {
        setChildText("validateTag", validateTag);
    }
}
