package com.bea.wsrp.model.markup;

/**
 * The runtime context of a call: authentication, the portlet instance key and namespace prefix,
 * the producer session, the URL templates, and (as extensions) the portal's look and feel.
 */
public interface IRuntimeContext {
    String getUserAuthentication();

    void setUserAuthentication(String userAuthentication);

    String getPortletInstanceKey();

    void setPortletInstanceKey(String portletInstanceKey);

    String getNamespacePrefix();

    void setNamespacePrefix(String namespacePrefix);

    String getSessionID();

    void setSessionID(String sessionID);

    /**
     * The templates sent with the call, or null.
     */
    IUrlTemplates getTemplates();

    /**
     * Sends a copy of the given templates; null sends none.
     */
    void setTemplates(IUrlTemplates templates);

    String getThemeName();

    void setThemeName(String themeName);

    String getThemeSkeletonChromosome();

    void setThemeSkeletonChromosome(String themeSkeletonChromosome);

    String getThemeSkinChromosome();

    void setThemeSkinChromosome(String themeSkinChromosome);

    String getSkinChromosome();

    void setSkinChromosome(String skinChromosome);

    String getSkeletonChromosome();

    void setSkeletonChromosome(String skeletonChromosome);

    String getSkeleton();

    void setSkeleton(String skeleton);

    String getSkeletonPath();

    void setSkeletonPath(String skeletonPath);

    String getSkin();

    void setSkin(String skin);

    String getSkinPath();

    void setSkinPath(String skinPath);

    String getDoctypeUri();

    void setDoctypeUri(String doctypeUri);

    boolean isUsingAltSkeleton();

    void setUsingAltSkeleton(boolean usingAltSkeleton);

    boolean isUsingAltSkin();

    void setUsingAltSkin(boolean usingAltSkin);

    /**
     * The same flag that IGetMarkupRequestContext exposes through isReturnContentToCaller.
     */
    boolean isReturnContentToCaller();

    void setReturnContentToCaller(boolean returnContentToCaller);
}
