package com.bea.wsrp.model.markup;

/**
 * The URL templates a producer uses to write portal URLs itself instead of wsrp_rewrite URLs.
 * Each template is a URL with {token} places (e.g. {wsrp-navigationalState}).
 */
public interface IUrlTemplates {
    /**
     * Every template, plain or secure, uses the same {token} places, so one filler serves all.
     */
    String getDefaultTemplate();

    void setDefaultTemplate(String template);

    String getBlockingActionTemplate();

    void setBlockingActionTemplate(String template);

    String getRenderTemplate();

    void setRenderTemplate(String template);

    String getResourceTemplate();

    void setResourceTemplate(String template);

    /**
     * The secure variants are for URLs the producer marks secure. Each one matches the plain
     * template of the same kind.
     */
    String getSecureDefaultTemplate();

    void setSecureDefaultTemplate(String template);

    String getSecureBlockingActionTemplate();

    void setSecureBlockingActionTemplate(String template);

    String getSecureRenderTemplate();

    void setSecureRenderTemplate(String template);

    String getSecureResourceTemplate();

    void setSecureResourceTemplate(String template);

    /**
     * A standalone URL is one the producer writes for use outside the portal page.
     */
    String getStandaloneTemplate();

    void setStandaloneTemplate(String template);

    String getSecureStandaloneTemplate();

    void setSecureStandaloneTemplate(String template);
}
