package com.bea.netuix.laf;

import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.application.laf.RenderDependenciesPaths;

import javax.servlet.http.HttpServletRequest;

/**
 * The look and feel of the current request, seen as its skeleton and its skin. Paths are taken
 * from the theme being rendered, or from the look and feel itself outside a theme.
 */
public class PortalLookAndFeel {

    private final LookAndFeel laf;
    private final HttpServletRequest request;

    /**
     * Private: only getInstance creates instances, and it never passes a null look and feel.
     */
    private PortalLookAndFeel(LookAndFeel laf, HttpServletRequest request) {
        this.laf = laf;
        this.request = request;
    }

    /**
     * @param request the current request
     * @return the look and feel of the request, or null when the request has none
     */
    public static PortalLookAndFeel getInstance(HttpServletRequest request) {
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        if (laf == null) {
            return null;
        }
        return new PortalLookAndFeel(laf, request);
    }

    public Skeleton getSkeleton() {
        // A new view on each call, reading this instance's look and feel and request; it keeps no
        // state of its own.
        return new Skeleton();
    }

    public Skin getSkin() {
        return new Skin();
    }

    /**
     * The theme being rendered, or null outside a theme.
     */
    private Theme getRenderingTheme() {
        // Looked up on every call, so a resolver follows the theme being rendered when it is asked
        // for.
        ThemePresentationContext themeCtx = Theme.getCurrentThemePresentationContext(request);
        Theme theme = null;
        if (themeCtx != null) {
            // The theme is found on this look and feel by the name of the presentation context.
            theme = laf.getRenderingTheme(themeCtx.getName());
        }
        return theme;
    }

    private HtmlPathResolver createResolver(RenderDependenciesPaths paths) {
        return new HtmlPathResolver(paths, laf.getContext().getServletContext(), request);
    }

    /**
     * The skeleton side of the look and feel.
     */
    public class Skeleton {

        private Skeleton() {
        }

        /**
         * @return the render format the skeleton declares
         */
        public RenderFormat getRenderFormat() {
            return laf.getRenderFormat();
        }

        /**
         * @return a resolver over the skeleton's render dependencies paths
         */
        public HtmlPathResolver getHtmlPathResolver() {
            Theme theme = getRenderingTheme();
            RenderDependenciesPaths paths = null;
            if (theme != null) {
                paths = theme.getSkeletonRenderDependenciesPaths();
            }
            // The look and feel's own paths are used both outside a theme and when the theme has
            // no skeleton paths.
            if (paths == null) {
                paths = laf.getSkeletonRenderDependenciesPaths();
            }
            // paths may still be null, which gives a resolver that returns every uri unchanged.
            return createResolver(paths);
        }
    }

    /**
     * The skin side of the look and feel.
     */
    public class Skin {

        private Skin() {
        }

        /**
         * @return a resolver over the skin's render dependencies paths
         */
        public HtmlPathResolver getHtmlPathResolver() {
            Theme theme = getRenderingTheme();
            RenderDependenciesPaths paths = null;
            if (theme != null) {
                paths = theme.getSkinRenderDependenciesPaths();
            }
            // Same fallback as the skeleton: outside a theme, or when the theme has no skin paths.
            if (paths == null) {
                paths = laf.getSkinRenderDependenciesPaths();
            }
            return createResolver(paths);
        }

        /**
         * Looks the image up in the skin images search path of the current theme.
         *
         * @param imageName the name of the image, e.g. "logo.gif"
         * @return the templated path of the image, or imageName when it is not found
         * @see LookAndFeel#findImagePath(String, com.bea.netuix.nf.UIContext)
         */
        public String resolveImagePath(String imageName) {
            // getRenderingTheme is not used here; findImagePath works from the look and feel's
            // context.
            String path = LookAndFeel.findImagePath(imageName, laf.getContext());
            // A missing image gives back the bare name, so a non-null imageName always gives a
            // non-null result.
            return path != null ? path : imageName;
        }
    }
}
