/*
 * Binds the templates child of a parent DomBean. The eight WSRP URL templates are child text, and
 * the two standalone templates are extension text. setAll copies every template from any
 * IUrlTemplates; RuntimeContextImpl.setTemplates fills a new templates element this way.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IUrlTemplates;

/**
 * The templates of a runtime context. The standalone templates, which WSRP does not know, are
 * extensions.
 */
public class TemplatesImpl extends DomBean implements IUrlTemplates {
    /**
     * Child names handed to DomBean in template sequence. The standalone templates are left out
     * because they are stored as extensions.
     */
    private static final String[] ORDER = {
        "defaultTemplate", "blockingActionTemplate", "renderTemplate", "resourceTemplate",
        "secureDefaultTemplate", "secureBlockingActionTemplate", "secureRenderTemplate",
        "secureResourceTemplate", "extensions"};

    public TemplatesImpl(DomBean parent) {
        super(parent, "templates", ORDER);
    }

    /**
     * Copies all templates of the source into this one.
     */
    public void setAll(IUrlTemplates source) {
        // Passes each of the source's ten getters to the matching setter, so a null on the source
        // is handed on to that setter rather than leaving the old value. A null source throws
        // NullPointerException on the first call.
        setDefaultTemplate(source.getDefaultTemplate());
        setBlockingActionTemplate(source.getBlockingActionTemplate());
        setRenderTemplate(source.getRenderTemplate());
        setResourceTemplate(source.getResourceTemplate());
        setSecureDefaultTemplate(source.getSecureDefaultTemplate());
        setSecureBlockingActionTemplate(source.getSecureBlockingActionTemplate());
        setSecureRenderTemplate(source.getSecureRenderTemplate());
        setSecureResourceTemplate(source.getSecureResourceTemplate());
        // These two go through the extension setters, unlike the eight templates above.
        setStandaloneTemplate(source.getStandaloneTemplate());
        setSecureStandaloneTemplate(source.getSecureStandaloneTemplate());
    }

    public String getDefaultTemplate() {
        return getChildText("defaultTemplate");
    }

    /**
     * Each child setter writes one child by name, and these name strings must match the entries in
     * ORDER.
     */
    public void setDefaultTemplate(String template) {
        setChildText("defaultTemplate", template);
    }

    public String getBlockingActionTemplate() {
        return getChildText("blockingActionTemplate");
    }

    public void setBlockingActionTemplate(String template) {
        setChildText("blockingActionTemplate", template);
    }

    public String getRenderTemplate() {
        return getChildText("renderTemplate");
    }

    public void setRenderTemplate(String template) {
        setChildText("renderTemplate", template);
    }

    public String getResourceTemplate() {
        return getChildText("resourceTemplate");
    }

    public void setResourceTemplate(String template) {
        setChildText("resourceTemplate", template);
    }

    public String getSecureDefaultTemplate() {
        return getChildText("secureDefaultTemplate");
    }

    public void setSecureDefaultTemplate(String template) {
        setChildText("secureDefaultTemplate", template);
    }

    public String getSecureBlockingActionTemplate() {
        return getChildText("secureBlockingActionTemplate");
    }

    public void setSecureBlockingActionTemplate(String template) {
        setChildText("secureBlockingActionTemplate", template);
    }

    public String getSecureRenderTemplate() {
        return getChildText("secureRenderTemplate");
    }

    public void setSecureRenderTemplate(String template) {
        setChildText("secureRenderTemplate", template);
    }

    public String getSecureResourceTemplate() {
        return getChildText("secureResourceTemplate");
    }

    public void setSecureResourceTemplate(String template) {
        setChildText("secureResourceTemplate", template);
    }

    /**
     * Backed by the standaloneTemplate extension, not by a child listed in ORDER.
     */
    public String getStandaloneTemplate() {
        return getExtensionText("standaloneTemplate");
    }

    public void setStandaloneTemplate(String template) {
        setExtensionText("standaloneTemplate", template);
    }

    /**
     * Backed by the secureStandaloneTemplate extension, like its non-secure counterpart.
     */
    public String getSecureStandaloneTemplate() {
        return getExtensionText("secureStandaloneTemplate");
    }

    public void setSecureStandaloneTemplate(String template) {
        setExtensionText("secureStandaloneTemplate", template);
    }
}
