package com.bea.portlet.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

/**
 * What the portal needs to know of a Java portlet to build its window: title, the modes and
 * window states it supports per markup type, and how long its markup may be cached; read from
 * the portlet's entry in WEB-INF/portlet.xml.
 * <p>
 * portlet.xml says nothing of how the window's titlebar, buttons and content are presented, so
 * the presentation getters return null and the window keeps its look-and-feel defaults.
 */
public class PortletInfo {

    /**
     * Always offered whatever portlet.xml declares, and always first and in this order in
     * getSupportedStates.
     */
    private static final WindowState[] STANDARD_STATES = {
        WindowState.NORMAL, WindowState.MINIMIZED, WindowState.MAXIMIZED
    };

    /**
     * May be null.
     */
    private final String title;
    private final Map<String, List<PortletMode>> modes;
    private final Map<String, List<WindowState>> states;
    private final int cacheExpirationInterval;
    private final long expires;

    /**
     * @param title the title, or null
     * @param modes lower-case mime type (may be "text/*" or "*") to the modes declared for it
     * @param states lower-case mime type to the window states declared for it
     * @param cacheExpirationInterval seconds the markup may be cached; -1 for ever, 0 never
     * @param expires when this information must be read again, in milliseconds since the epoch;
     *        -1 for never
     */
    public PortletInfo(String title, Map<String, List<PortletMode>> modes,
        Map<String, List<WindowState>> states, int cacheExpirationInterval, long expires) {
        this.title = title;
        // The maps are copied so later changes to the caller's maps do not reach this object. The
        // lists inside them are shared, not copied. LinkedHashMap keeps the caller's order.
        this.modes = new LinkedHashMap<String, List<PortletMode>>(modes);
        this.states = new LinkedHashMap<String, List<WindowState>>(states);
        this.cacheExpirationInterval = cacheExpirationInterval;
        this.expires = expires;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return VIEW followed by the other modes declared for the mime type
     */
    public PortletMode[] getSupportedModes(String mimeType) {
        // VIEW is always first, even when the mime type declares no modes or lists VIEW later.
        List<PortletMode> result = new ArrayList<PortletMode>();
        result.add(PortletMode.VIEW);
        for (PortletMode mode : forMimeType(modes, mimeType)) {
            // Duplicates are skipped. For example, declared [EDIT, VIEW, HELP] gives [VIEW, EDIT,
            // HELP].
            if (!result.contains(mode)) {
                result.add(mode);
            }
        }
        return result.toArray(new PortletMode[result.size()]);
    }

    /**
     * @return the standard states (normal, minimized, maximized) followed by the other states
     *         declared for the mime type
     */
    public WindowState[] getSupportedStates(String mimeType) {
        List<WindowState> result = new ArrayList<WindowState>();
        // For example, declared [MAXIMIZED, "solo"] gives [NORMAL, MINIMIZED, MAXIMIZED, "solo"].
        Collections.addAll(result, STANDARD_STATES);
        for (WindowState state : forMimeType(states, mimeType)) {
            if (!result.contains(state)) {
                result.add(state);
            }
        }
        return result.toArray(new WindowState[result.size()]);
    }

    /**
     * The entry of the mime type itself, else of its "type/*" wildcard, else of "*".
     */
    static <T> List<T> forMimeType(Map<String, List<T>> byType, String mimeType) {
        // A null mime type is looked up as text/html. Lower-casing with Locale.ENGLISH matches the
        // lower-case keys whatever the server's default locale is.
        String type = (mimeType == null) ? "text/html" : mimeType.toLowerCase(Locale.ENGLISH);
        List<T> found = byType.get(type);
        if (found == null && type.indexOf('/') > 0) {
            found = byType.get(type.substring(0, type.indexOf('/')) + "/*");
        }
        if (found == null) {
            found = byType.get("*");
        }
        // Never null, so callers can loop without a check. A found list is the stored list itself,
        // and the callers here only read it.
        return (found == null) ? Collections.<T>emptyList() : found;
    }

    /**
     * @return the portlet's expiration-cache in seconds: -1 never expires, 0 no caching
     */
    public int getCacheExpirationInterval() {
        return cacheExpirationInterval;
    }

    /**
     * @return when this information must be read again, in milliseconds since the epoch; -1
     *         for never
     */
    public long getExpires() {
        return expires;
    }

    /**
     * These presentation getters return null for every mime type, mode and state.
     */
    public String getContentPresentationStyle(String mimeType) {
        return null;
    }

    public String getContentPresentationClass(String mimeType) {
        return null;
    }

    public String getTitlebarPresentationId(String mimeType) {
        return null;
    }

    public String getTitlebarPresentationStyle(String mimeType) {
        return null;
    }

    public String getTitlebarPresentationClass(String mimeType) {
        return null;
    }

    public String getTitlebarSkeletonUri(String mimeType) {
        return null;
    }

    public String getTitlebarProperties(String mimeType) {
        return null;
    }

    public String getTitlebarIconUrl(String mimeType) {
        return null;
    }

    public String getPortletModePresentationId(String mimeType, String mode) {
        return null;
    }

    public String getPortletModePresentationStyle(String mimeType, String mode) {
        return null;
    }

    public String getPortletModePresentationClass(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeSkeletonUri(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeProperties(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeActivateImage(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeDeactivateImage(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeActivateRolloverImage(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeDeactivateRolloverImage(String mimeType, String mode) {
        return null;
    }

    public String getPortletModeActivateAltText(String mimeType, String mode, Enumeration<?> locales) {
        return null;
    }

    public String getPortletModeDeactivateAltText(String mimeType, String mode, Enumeration<?> locales) {
        return null;
    }

    public String getWindowStatePresentationId(String mimeType, String state) {
        return null;
    }

    public String getWindowStatePresentationStyle(String mimeType, String state) {
        return null;
    }

    public String getWindowStatePresentationClass(String mimeType, String state) {
        return null;
    }

    public String getWindowStateSkeletonUri(String mimeType, String state) {
        return null;
    }

    public String getWindowStateProperties(String mimeType, String state) {
        return null;
    }

    public String getWindowStateActivateImage(String mimeType, String state) {
        return null;
    }

    public String getWindowStateDeactivateImage(String mimeType, String state) {
        return null;
    }

    public String getWindowStateActivateRolloverImage(String mimeType, String state) {
        return null;
    }

    public String getWindowStateDeactivateRolloverImage(String mimeType, String state) {
        return null;
    }

    public String getWindowStateActivateAltText(String mimeType, String state, Enumeration<?> locales) {
        return null;
    }

    public String getWindowStateDeactivateAltText(String mimeType, String state, Enumeration<?> locales) {
        return null;
    }
}
