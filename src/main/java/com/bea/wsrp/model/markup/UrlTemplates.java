/*
 * Holds the ten templates of IUrlTemplates in plain mutable fields: each getter returns exactly
 * what its setter last stored, or null before any set. Nothing is checked, trimmed or copied, and
 * instances are not synchronized. Because every field is a String, the whole set can be written
 * with default Java serialization.
 */
package com.bea.wsrp.model.markup;

import java.io.Serializable;

/**
 * A set of URL templates held in memory, as built for a portlet window by the templates factory.
 */
public class UrlTemplates implements IUrlTemplates, Serializable {
    /**
     * Fixed at 1: changing it makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String defaultTemplate;

    private String blockingActionTemplate;

    private String renderTemplate;

    private String resourceTemplate;

    /**
     * The four secure fields mirror the four above; nothing here derives one from the other, so a
     * secure template stays null unless it is set on its own.
     */
    private String secureDefaultTemplate;

    private String secureBlockingActionTemplate;

    private String secureRenderTemplate;

    private String secureResourceTemplate;

    /**
     * The standalone pair is likewise independent of the default templates and stays null until
     * set.
     */
    private String standaloneTemplate;

    private String secureStandaloneTemplate;

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    /**
     * Stores the template as given, including null or an empty string; no check is made that it
     * holds any {token} places.
     */
    public void setDefaultTemplate(String template) {
        this.defaultTemplate = template;
    }

    public String getBlockingActionTemplate() {
        return blockingActionTemplate;
    }

    public void setBlockingActionTemplate(String template) {
        this.blockingActionTemplate = template;
    }

    public String getRenderTemplate() {
        return renderTemplate;
    }

    public void setRenderTemplate(String template) {
        this.renderTemplate = template;
    }

    public String getResourceTemplate() {
        return resourceTemplate;
    }

    public void setResourceTemplate(String template) {
        this.resourceTemplate = template;
    }

    public String getSecureDefaultTemplate() {
        return secureDefaultTemplate;
    }

    public void setSecureDefaultTemplate(String template) {
        this.secureDefaultTemplate = template;
    }

    public String getSecureBlockingActionTemplate() {
        return secureBlockingActionTemplate;
    }

    public void setSecureBlockingActionTemplate(String template) {
        this.secureBlockingActionTemplate = template;
    }

    public String getSecureRenderTemplate() {
        return secureRenderTemplate;
    }

    public void setSecureRenderTemplate(String template) {
        this.secureRenderTemplate = template;
    }

    public String getSecureResourceTemplate() {
        return secureResourceTemplate;
    }

    public void setSecureResourceTemplate(String template) {
        this.secureResourceTemplate = template;
    }

    public String getStandaloneTemplate() {
        return standaloneTemplate;
    }

    public void setStandaloneTemplate(String template) {
        this.standaloneTemplate = template;
    }

    public String getSecureStandaloneTemplate() {
        return secureStandaloneTemplate;
    }

    public void setSecureStandaloneTemplate(String template) {
        this.secureStandaloneTemplate = template;
    }
}
