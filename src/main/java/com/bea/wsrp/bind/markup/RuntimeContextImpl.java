/*
 * Binds the runtimeContext child of a parent DomBean. The WSRP fields (user authentication,
 * instance key, namespace prefix, session ID) are child text. Templates are a child element filled
 * through TemplatesImpl.setAll. The look-and-feel values and the three boolean flags are extension
 * text, read and written through getExtensionText and setExtensionText. The flags are written as
 * "true" or "false" by String.valueOf and read back by toBoolean with a false default.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IRuntimeContext;
import com.bea.wsrp.model.markup.IUrlTemplates;

/**
 * The runtimeContext of a request. The look and feel of the portal and the flag asking for the
 * content to be returned to the caller are extensions, named as their properties.
 */
public class RuntimeContextImpl extends DomBean implements IRuntimeContext {
    /**
     * Child names handed to DomBean; the look-and-feel properties and the flags have no entry here
     * because they are stored as extensions.
     */
    private static final String[] ORDER = {
        "userAuthentication", "portletInstanceKey", "namespacePrefix", "templates", "sessionID",
        "extensions"};

    public RuntimeContextImpl(DomBean parent) {
        super(parent, "runtimeContext", ORDER);
    }

    public String getUserAuthentication() {
        return getChildText("userAuthentication");
    }

    public void setUserAuthentication(String userAuthentication) {
        setChildText("userAuthentication", userAuthentication);
    }

    public String getPortletInstanceKey() {
        return getChildText("portletInstanceKey");
    }

    public void setPortletInstanceKey(String portletInstanceKey) {
        setChildText("portletInstanceKey", portletInstanceKey);
    }

    public String getNamespacePrefix() {
        return getChildText("namespacePrefix");
    }

    public void setNamespacePrefix(String namespacePrefix) {
        setChildText("namespacePrefix", namespacePrefix);
    }

    public String getSessionID() {
        return getChildText("sessionID");
    }

    public void setSessionID(String sessionID) {
        setChildText("sessionID", sessionID);
    }

    /**
     * Returns null when there is no templates child. Otherwise it returns a new TemplatesImpl over
     * the existing child, so every call gives a fresh view of the same element.
     */
    public IUrlTemplates getTemplates() {
        return getChild("templates") == null ? null : new TemplatesImpl(this);
    }

    /**
     * Removing first makes this a replacement rather than adding a second templates child. The
     * empty child is added before the TemplatesImpl view is made, as getTemplates also only wraps
     * an existing child, and setAll then copies every template. Null leaves no templates child.
     */
    public void setTemplates(IUrlTemplates templates) {
        removeChildren("templates");
        if (templates != null) {
            addChild("templates");
            new TemplatesImpl(this).setAll(templates);
        }
    }

    /**
     * From here on, each property maps to an extension of the same name instead of a WSRP child.
     */
    public String getThemeName() {
        return getExtensionText("themeName");
    }

    public void setThemeName(String themeName) {
        setExtensionText("themeName", themeName);
    }

    public String getThemeSkeletonChromosome() {
        return getExtensionText("themeSkeletonChromosome");
    }

    public void setThemeSkeletonChromosome(String themeSkeletonChromosome) {
        setExtensionText("themeSkeletonChromosome", themeSkeletonChromosome);
    }

    public String getThemeSkinChromosome() {
        return getExtensionText("themeSkinChromosome");
    }

    public void setThemeSkinChromosome(String themeSkinChromosome) {
        setExtensionText("themeSkinChromosome", themeSkinChromosome);
    }

    public String getSkinChromosome() {
        return getExtensionText("skinChromosome");
    }

    public void setSkinChromosome(String skinChromosome) {
        setExtensionText("skinChromosome", skinChromosome);
    }

    public String getSkeletonChromosome() {
        return getExtensionText("skeletonChromosome");
    }

    public void setSkeletonChromosome(String skeletonChromosome) {
        setExtensionText("skeletonChromosome", skeletonChromosome);
    }

    public String getSkeleton() {
        return getExtensionText("skeleton");
    }

    public void setSkeleton(String skeleton) {
        setExtensionText("skeleton", skeleton);
    }

    public String getSkeletonPath() {
        return getExtensionText("skeletonPath");
    }

    public void setSkeletonPath(String skeletonPath) {
        setExtensionText("skeletonPath", skeletonPath);
    }

    public String getSkin() {
        return getExtensionText("skin");
    }

    public void setSkin(String skin) {
        setExtensionText("skin", skin);
    }

    public String getSkinPath() {
        return getExtensionText("skinPath");
    }

    public void setSkinPath(String skinPath) {
        setExtensionText("skinPath", skinPath);
    }

    public String getDoctypeUri() {
        return getExtensionText("doctypeUri");
    }

    public void setDoctypeUri(String doctypeUri) {
        setExtensionText("doctypeUri", doctypeUri);
    }

    /**
     * Parsed by toBoolean with false as the default, so a missing usingAltSkeleton extension reads
     * as false.
     */
    public boolean isUsingAltSkeleton() {
        return toBoolean(getExtensionText("usingAltSkeleton"), false);
    }

    /**
     * Always writes the text "true" or "false", so setting false still leaves the extension
     * present.
     */
    public void setUsingAltSkeleton(boolean usingAltSkeleton) {
        setExtensionText("usingAltSkeleton", String.valueOf(usingAltSkeleton));
    }

    public boolean isUsingAltSkin() {
        return toBoolean(getExtensionText("usingAltSkin"), false);
    }

    public void setUsingAltSkin(boolean usingAltSkin) {
        setExtensionText("usingAltSkin", String.valueOf(usingAltSkin));
    }

    /**
     * As with the other two flags, a missing extension and one set to false both read as false,
     * and callers cannot tell them apart.
     */
    public boolean isReturnContentToCaller() {
        return toBoolean(getExtensionText("returnContentToCaller"), false);
    }

    public void setReturnContentToCaller(boolean returnContentToCaller) {
        setExtensionText("returnContentToCaller", String.valueOf(returnContentToCaller));
    }
}
