package com.bea.netuix.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of the URL parameters the framework itself reads. Page flow and Faces content leave
 * these names unscoped, and portlet containers and the WSRP consumer keep them out of the
 * parameters they hand to a portlet.
 */
public class FrameworkUrlConstants {
    /** Marks a Java portlet URL as "action" or "render". */
    public static final String URL_TYPE_PARAM = "_urlType";

    /** Overrides the desktop's async mode; {@link FrameworkContext} carries it on. */
    public static final String ASYNC_MODE_PARAM = "_nfam";

    /**
     * The framework's parameters: those GenericURL names (postback, load state, community,
     * tree optimization, window, state, mode, page, event, control state, sub instance,
     * community admin), the control state the URL state reader reads, the URL type, async mode
     * and compression switches, and the "_portlet." parameters of standalone portlet URLs.
     */
    private static final Set<String> ALL_RESERVED_PARAMETERS =
        Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "_nfls", "_nfpb", "_nfcd", "_nfto", "_windowLabel", "_state", "_mode",
            "_pageLabel", "_eventName", "__controlState", "__controlstate", "_nfpsid", "_nfcaf",
            URL_TYPE_PARAM, ASYNC_MODE_PARAM, "_urlCompression", "_nfsp",
            "_portlet.contentOnly", "_portlet.contentMode", "_portlet.async",
            "_portlet.asyncMode", "_portlet.discEnabled", "_portlet.lafUniqueId",
            "_portlet.portalUrl", "_portlet.portalId", "_portlet.title",
            "_portlet.skeleton", "_portlet.skeletonPath", "_portlet.skeletonChromosome",
            "_portlet.skin", "_portlet.skinPath", "_portlet.skinChromosome",
            "_portlet.defaultWindowIcon", "_portlet.defaultWindowIconPath",
            "_portlet.themeName", "_portlet.themeAltSkeleton", "_portlet.themeAltSkin",
            "_portlet.themeSkeletonChromosome", "_portlet.themeSkinChromosome",
            "_portlet.contentType", "_portlet.instanceLabel", "_portlet.renderResource")));

    /**
     * Holds constants only and is never instantiated.
     */
    private FrameworkUrlConstants() {
    }

    /**
     * @return every reserved parameter name, as a read-only set
     */
    public static Set<String> getAllReservedParameters() {
        // Returns the same unmodifiable set on every call, so callers cannot add to it. A new
        // framework parameter must be added to the list above, or content and portlet containers
        // will pass it through. Names match case-sensitively, which is why both spellings of the
        // control state name are listed.
        return ALL_RESERVED_PARAMETERS;
    }
}
