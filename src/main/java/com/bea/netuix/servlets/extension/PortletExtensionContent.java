package com.bea.netuix.servlets.extension;

/**
 * The portlet a page extension adds to a placeholder: the portlet file's URI and the values of
 * the portlet instance that shows it. Null values leave the portlet's own values in place.
 */
public class PortletExtensionContent {
    /**
     * contentUri is the portlet file. The other fields become properties of the portlet instance
     * that PageExtension builds.
     */
    private String contentUri;
    private String title;
    private String orientation;
    /**
     * A primitive cannot be unset. False adds no property, so only true changes the portlet.
     */
    private boolean defaultMinimized;
    private String instanceLabel;
    /**
     * This is comma separated, e.g. "a,b". It is null when there is no list.
     */
    private String disableClassifications;
    private String enabledClassifications;

    /**
     * @param disableClassifications comma-separated client classifications the portlet is hidden
     *        from
     * @param enabledClassifications comma-separated client classifications the portlet is shown
     *        to; when set it wins over the disabled list
     */
    public PortletExtensionContent(String contentUri,
                                   String title,
                                   String orientation,
                                   boolean defaultMinimized,
                                   String instanceLabel,
                                   String disableClassifications,
                                   String enabledClassifications) {
        this.contentUri = contentUri;
        this.title = title;
        this.orientation = orientation;
        this.defaultMinimized = defaultMinimized;
        this.instanceLabel = instanceLabel;
        this.disableClassifications = disableClassifications;
        this.enabledClassifications = enabledClassifications;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getTitle() {
        return title;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * Only true becomes a property of the new instance.
     */
    public boolean isDefaultMinimized() {
        return defaultMinimized;
    }

    public String getInstanceLabel() {
        return instanceLabel;
    }

    /**
     * The getter keeps the name disable, while PageExtension stores the value as
     * disabledClassifications.
     */
    public String getDisableClassifications() {
        return disableClassifications;
    }

    public String getEnabledClassifications() {
        return enabledClassifications;
    }
}
