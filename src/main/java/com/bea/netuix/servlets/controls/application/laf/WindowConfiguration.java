package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools.URLTemplateType;
import com.bea.netuix.servlets.controls.application.laf.TagDecorator.AttributeDecorator;
import com.bea.netuix.servlets.controls.application.laf.TagDecorator.PathAttributeDecorator;
import com.bea.netuix.servlets.controls.application.laf.TagDecorator.TextDecorator;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ImagesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SearchPathType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.WindowDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.WindowType;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>Class that represents window configuration of the LookAndFeel.</p>
 */
public class WindowConfiguration {
    /**
     * <p>Path type of LookAndFeel. </p>
     * 
     */
    private static enum PathType {
        LINK, SCRIPT, STYLE
    }

    private String basePath;

    private ServletContext context;

    private WindowRenderDependenciesPaths renderDependenciesPaths;

    private WindowDependenciesConfiguration dependenciesConfiguration;

    /**
     * Stays true until read() replaces it with the descriptor's value.
     */
    private boolean useSkinPaths = true;
    
    /**
     * <p>Creates an instance of <code>WindowConfiguration</code>.</p>
     *
     * @param basePath - path to configuration file
     * @param context - current servlet context
     */
    public WindowConfiguration(String basePath, ServletContext context) {
        // These checks only run when assertions are enabled. Otherwise, nulls are stored and fail
        // later.
        assert (basePath != null);
        assert (context != null);
        this.basePath = basePath;
        this.context = context;
    }

    /**
     * <p>Adds configured window render dependencies to a window's LookAndFeel.</p>
     *
     * @param laf - Application LookAndFeel
     * @param locator - dependencies locator
     * @see {@link LookAndFeel}
     */
    public void configure(LookAndFeel laf, DependenciesLocator locator) {
        laf.addWindowRenderDependenciesPaths(locator.getDefinitionLabel(),
                renderDependenciesPaths);
        laf.addWindowRenderDependencies(locator.getThemeName(),
                locator.getInstanceLabel(),
                dependenciesConfiguration.getRenderDependencies());
        laf.addWindowScriptDependencies(
                dependenciesConfiguration.getScriptDependencies());
    }

    /**
     * <p>Performs loading process of laf config file.</p>
     * 
     * @param doc
     *            XMLBean document for LookAndFeel descriptor file dedicated to
     *            handle configured window render dependencies.
     * @throws IOException
     *             If can not read descriptor file
     */
    public void load(WindowDocument doc) throws IOException {
        read(doc.getWindow());
    }

    /**
     * <p>Reads LaF config file.</p>
     * @param window xml bean for window tag of LaF descriptor file
     * @throws IOException If can not find descriptor file or one of it's
     *         includes.
     */
    private void read(WindowType window) throws IOException {
        // This must be set before the dependencies configuration is built, because every decorator
        // it creates captures the flag at construction time.
        useSkinPaths = window.getUseSkinPaths();
        dependenciesConfiguration = new WindowDependenciesConfiguration(
                basePath, context, useSkinPaths);
        dependenciesConfiguration.load(window.getRenderDependencies(),
                window.getScriptDependencies());
        // Built only after load(), because it takes the base path and search paths from the loaded
        // dependencies configuration.
        renderDependenciesPaths = new WindowRenderDependenciesPaths(
                dependenciesConfiguration.getRenderDependenciesPaths(), useSkinPaths);
        // Runs last because readImages writes into renderDependenciesPaths, which is null until
        // the line above.
        if (window.isSetImages()) {
            readImages(window.getImages());
        }
    }

    /**
     * Reads window images config;
     * Note, this can handle only images based on search path mechanism.
     * 
     * @param images images configuration
     */
    protected void readImages(ImagesType images) {
        SearchPathType path = images.getSearchPath();
        String[] searchPath = path != null ? path.getPathElementArray() : null;

        if (searchPath != null) {
            searchPath = ConfigurationTools.qualifySearchPath(basePath,
                    searchPath);
            renderDependenciesPaths.setImagesSearchPath(searchPath);
        }
    }

    /**
     * <p>Path attribute decorator for Window&apos;s LaF configuration.</p>
     * 
     * @see {@link PathType}
     */
    public static class WindowPathAttributeDecorator extends
            PathAttributeDecorator {
        /**
         * <p>Flag if skin paths should be used.</p>
         */
        protected boolean useSkinPaths;

        /**
         * <p>Type of the path attribute.</p>
         */
        protected PathType lafPathType;

        /**
         * <p>Creates new instance of {@link WindowPathAttributeDecorator}.</p>
         * 
         * @param tag
         *            tag for what this attribute decorator will be activated.
         * @param attrName
         *            attribute name invoked for that attribute decorator.
         * @param basePath
         *            base path.
         * @param searchPath
         *            search path asociated with given tag
         * @param context
         *            current servlet context.
         * @param useSkinPaths
         *            whether or not skin paths should be used
         * @param lafPathType
         *            path type of the given laf
         */
        public WindowPathAttributeDecorator(Tag tag, String attrName,
                String basePath, String[] searchPath, ServletContext context,
                boolean useSkinPaths, PathType lafPathType) {
            super(tag, attrName, basePath, searchPath, context);
            assert (lafPathType != null);
            // Sets the inherited template type, so paths resolved by the superclass fallback are
            // templated as window resources. Paths found through the skin are templated as LAF
            // resources in getAttributeValue.
            this.templateType = URLTemplateType.WINDOW_RESOURCE;
            this.useSkinPaths = useSkinPaths;
            this.lafPathType = lafPathType;
        }

        /**
         * Skin resources win. The superclass resolution is used only when skin paths are off, the
         * theme has no skin paths, or the resource is not found in the skin search path.
         */
        public String getAttributeValue(HttpServletRequest request) {
            String resolvedPath = null;
            String resourcePath = getAttributeValue();
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = null;
                    // lafPathType is non-null by the constructor assertion, because a switch on a
                    // null enum throws. STYLE is the last case, so it needs no break.
                    switch (lafPathType) {
                        case LINK:
                            skinSearchPath = skinPaths.getLinksSearchPath();
                            break;
                        case SCRIPT:
                            skinSearchPath = skinPaths.getScriptsSearchPath();
                            break;
                        case STYLE:
                            skinSearchPath = skinPaths.getStylesSearchPath();
                    }
                    resolvedPath = ResourceTools.resolveResourcePath(
                            resourcePath, skinBasePath, skinSearchPath,
                            context, true);
                    if (resolvedPath != null) {
                        resolvedPath = ResourceTools.getTemplatedResourcePath(
                                resolvedPath, URLTemplateType.LAF_RESOURCE,
                                request);
                    }
                }
            }
            if (resolvedPath == null) {
                resolvedPath = super.getAttributeValue(request);
            }
            return resolvedPath;
        }

        public String toString() {
            return super.toString() + ", useSkinPaths=" + useSkinPaths
                    + ", lafPathType=" + lafPathType;
        }
    }

    /**
     * <p>Text tag decorator for Window LaF configuration.</p>
     */
    public static class WindowTextDecorator extends TextDecorator {
        /**
         * <p>Path to text content.</p>
         */
        private String contentPath;

        /**
         * <p>Encoding used for reading resource.</p>
         */
        private String encoding;

        /**
         * <p>Base path for reading resource.</p>
         */
        private String basePath;

        /**
         * <p>Array of paths for reading resource</p>
         */
        private String[] searchPath;

        /**
         * <p>Current servlet context.</p>
         */
        private ServletContext context;

        /**
         * <p>Flag if skin paths should be used.</p>
         */
        private boolean useSkinPaths;

        /**
         * <p>Type of the path attribute.</p>
         */
        private PathType lafPathType;

        /**
         * Derived values are "wlp_rewrite_" as the namespace prefix, "wlp_rewrite?" as the block
         * start, and "/wlp_rewrite" as the block end.
         */
        private static final String WLP_REWRITE_TOKEN = "wlp_rewrite";
        private static final String WLP_REWRITE_NS_PREFIX_TOKEN = WLP_REWRITE_TOKEN + "_";
        private static final String WLP_REWRITE_BEGIN_TOKEN = WLP_REWRITE_TOKEN + "?";
        private static final String WLP_REWRITE_END_TOKEN = "/" + WLP_REWRITE_TOKEN;

        /**
         * <p>Creates new instance of <code>WindowTextDecorator</code>.</p>
         * 
         * @param tag
         *            tag for what this attribute decorator will be activated.
         * @param contentPath
         *            path to source with text content.
         * @param encoding
         *            encoding to use while reading source.
         * @param basePath
         *            base path.
         * @param searchPath
         *            search path asociated with given tag
         * @param context
         *            current servlet context.
         * @param useSkinPaths
         *            whether or not skin paths should be used
         * @param lafPathType
         *            path type of the laf
         */
        public WindowTextDecorator(Tag tag, String contentPath, String encoding,
                String basePath, String[] searchPath, ServletContext context,
                boolean useSkinPaths, PathType lafPathType) {
            super(tag);
            assert (contentPath != null);
            assert (basePath != null);
            assert (context != null);
            assert (lafPathType != null);
            this.contentPath = contentPath;
            this.encoding = encoding;
            this.basePath = basePath;
            this.searchPath = searchPath;
            this.context = context;
            this.useSkinPaths = useSkinPaths;
            this.lafPathType = lafPathType;
        }

        /**
         * <p>Enables laf&apos;s script dependencies coming from skin to be loaded
         * before window&apos;s script dependencies.</p>
         * <p>Overrides method from super class.</p>
         * 
         * @see {@link TextDecorator#isMutable}
         */
        public boolean isMutable() {
            return true;
        }

        /**
         * <p>Changes chromosome depending if laf&apos;s script dependencies
         * coming from skin should be loaded before window&apos;s script dependencies.</p>
         * <p>Overrides method from super class.</p>
         * 
         * @param request client request
         * @return <tt>true</tt>, if chromosome needs to be changed
         * 
         * @see {@link TagDecorator#applyChromosome}
         */
        public boolean applyChromosome(HttpServletRequest request) {
            String resolvedPath = null;
            boolean resolvedFromSkin = false;
            String resourcePath = this.contentPath;
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = null;
                    // Same type-to-search-path mapping as in WindowPathAttributeDecorator. A new
                    // PathType constant must be added to every such switch, or its skin search
                    // path stays null.
                    switch (lafPathType) {
                        case LINK:
                            skinSearchPath = skinPaths.getLinksSearchPath();
                            break;
                        case SCRIPT:
                            skinSearchPath = skinPaths.getScriptsSearchPath();
                            break;
                        case STYLE:
                            skinSearchPath = skinPaths.getStylesSearchPath();
                    }
                    resolvedPath = ResourceTools.resolveResourcePath(
                            resourcePath, skinBasePath, skinSearchPath,
                            context, true);
                    if (resolvedPath != null) {
                        resolvedFromSkin = true;
                    }
                }
            }
            return resolvedFromSkin;
        }

        /**
         * Skin content is read first, and the window's own paths are read only if that yields
         * null. Rewrite tokens are then expanded in the chosen content.
         */
        public String getTextValue(HttpServletRequest request) {
            String content = null;
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = null;
                    switch (lafPathType) {
                        case LINK:
                            skinSearchPath = skinPaths.getLinksSearchPath();
                            break;
                        case SCRIPT:
                            skinSearchPath = skinPaths.getScriptsSearchPath();
                            break;
                        case STYLE:
                            skinSearchPath = skinPaths.getStylesSearchPath();
                    }
                    try {
                        content = ResourceTools.getResource(contentPath,
                                skinBasePath, skinSearchPath, context,
                                encoding, true);
                    } catch (IOException e) {
                        // The IOException is wrapped because getTextValue declares no checked
                        // exceptions. A read failure in the skin path aborts the call instead of
                        // falling back to the window path.
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
            // This is the window's own base path and search path, used when skin paths are off,
            // there is no skin, or the skin lookup returned null. Empty skin content is not null,
            // so it does not trigger this fallback.
            if (content == null) {
                try {
                    content = ResourceTools.getResource(contentPath, basePath,
                            searchPath, context, encoding);
                } catch (IOException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // Null or empty content skips both rewrite passes and is returned as is.
            if (content != null && content.length() > 0) {
                // Only the prefix form "wlp_rewrite_" triggers this pass. With the instance label
                // "p1", "wlp_rewrite_init()" becomes "p1_init()". If the request has no label or
                // an empty one, the token is left in the content unchanged.
                if (content.contains(WLP_REWRITE_NS_PREFIX_TOKEN)) {
                    // Replace the namespace prefix token with the dependency instance label
                    String instanceLabel = (String)request.getAttribute("BEA_PF_DEP_INSTANCE_LABEL");
                    if (instanceLabel != null && instanceLabel.length() > 0) {
                        content = content.replaceAll(WLP_REWRITE_NS_PREFIX_TOKEN, instanceLabel + "_");
                    }
                }                    
                // This pass runs after the prefix pass, so any "wlp_rewrite_" has already been
                // replaced before block markers are matched. The two passes look for different
                // tokens: "wlp_rewrite_" here and "wlp_rewrite?" below.
                if (content.contains(WLP_REWRITE_BEGIN_TOKEN)) {
                    // The pattern matches "wlp_rewrite?" + value + "/wlp_rewrite". The value is
                    // matched non-greedily, so each block ends at the nearest end token. For
                    // example, "wlp_rewrite?img/a.png/wlp_rewrite" yields group(1) = "img/a.png".
                    // '.' does not match line breaks here, so a block split across lines is not
                    // matched and stays as written.
                    Pattern p = Pattern.compile(WLP_REWRITE_TOKEN + "\\?(.*?)" + WLP_REWRITE_END_TOKEN);
                    Matcher m = p.matcher(content);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        String rewriteValue = m.group(1);  
                        String resourceUrl = ResourceTools.getTemplatedResourcePath(
                                rewriteValue, URLTemplateType.WINDOW_RESOURCE, request);
                        // Each whole block, markers included, is replaced by the window-resource
                        // URL for its value. Text between blocks is copied by appendReplacement,
                        // and the rest after the last block by appendTail.
                        m.appendReplacement(sb, resourceUrl);
                    }
                    m.appendTail(sb);
                    content = sb.toString();
                }
            }
            return content;
        }

        public String toString() {
            return super.toString() + ", resourcePath=" + contentPath
                    + ", encoding=" + encoding + ", basePath=" + basePath
                    + ", searchPath=" + Arrays.toString(searchPath)
                    + ", useSkinPaths=" + useSkinPaths
                    + ", lafPathType=" + lafPathType;
        }
    }

    /**
     * <p>Windows Dependencies Configuration.</p>
     */
    private static class WindowDependenciesConfiguration extends
            DependenciesConfiguration {
        /**
         * <p>Flag if skin paths should be used.</p>
         */
        private boolean useSkinPaths;

        /**
         * <p>Creates new instance of {@link WindowDependenciesConfiguration}
         * for given base path with given search path, servlet context and
         * using skin paths or not.</p>
         * 
         * @param basePath
         *            base path to create object for.
         * @param context
         *            current servlet context.
         * @param useSkinPaths
         *            whether or not skin paths should be used
         */
        public WindowDependenciesConfiguration(String basePath,
                ServletContext context, boolean useSkinPaths) {
            super(basePath, context);
            this.useSkinPaths = useSkinPaths;
        }

        /**
         * <p>Creates window path attribute decorator for link href attribute.</p> 
         * <p>Overrides method from super class.</p>
         * 
         * @see {@link WindowPathAttributeDecorator}
         */
        protected AttributeDecorator createLinkHrefDecorator(TagImpl tag,
                String basePath, String[] searchPath, ServletContext context) {
            // href attributes of link tags look up the skin's links search path.
            return new WindowPathAttributeDecorator(tag, "href", basePath,
                    searchPath, context, useSkinPaths, PathType.LINK);
        }

        /**
         * <p>Creates window path attribute decorator for script src attribute.</p> 
         * <p>Overrides method from super class.</p>
         * 
         * @see {@link WindowPathAttributeDecorator}
         */
        protected AttributeDecorator createScriptSrcDecorator(TagImpl tag,
                String basePath, String[] searchPath, ServletContext context) {
            // src attributes of script tags look up the skin's scripts search path.
            return new WindowPathAttributeDecorator(tag, "src", basePath,
                    searchPath, context, useSkinPaths, PathType.SCRIPT);
        }
        
        /**
         * <p>Creates window text decorator for script content.</p> 
         * <p>Overrides method from super class.</p>
         * 
         * @param tag tag for what this attribute decorator will be activated.
         * @param contentPath path to given content.
         * @param encoding encoding to use while reading content or <code>null</code>
         * @param basePath base path.
         * @param searchPath search path.
         * @param context current servlet context.
         * @return {@link WindowTextDecorator}
         * 
         * @see {@link WindowTextDecorator} 
         */
        protected TextDecorator createScriptContentDecorator(TagImpl tag,
                String contentPath, String encoding, String basePath,
                String[] searchPath, ServletContext context) {
            // Inline or loaded script content uses the skin's scripts search path.
            return new WindowTextDecorator(tag, contentPath, encoding,
                    basePath, searchPath, context, useSkinPaths,
                    PathType.SCRIPT);
        }
        
        /**
         * <p>Creates window text decorator for style content.</p>
         * <p>Overrides method from super class.</p>
         * 
         * @param tag tag for what this attribute decorator will be activated.
         * @param contentPath path to given content.
         * @param encoding encoding to use while reading content or <code>null</code>
         * @param basePath base path.
         * @param searchPath search path.
         * @param context current servlet context.
         * @return {@link WindowTextDecorator}
         * 
         * @see {@link WindowTextDecorator} 
         */
        protected TextDecorator createStyleContentDecorator(TagImpl tag,
                String contentPath, String encoding, String basePath,
                String[] searchPath, ServletContext context) {
            // Style content uses the skin's styles search path.
            return new WindowTextDecorator(tag, contentPath, encoding,
                    basePath, searchPath, context, useSkinPaths,
                    PathType.STYLE);
        }
    }

    /**
     * <p>Render dependencies paths for LaF of window.</p>
     */
    public static class WindowRenderDependenciesPaths extends
            RenderDependenciesPaths {
        /**
         * <p>Flag if skin paths should be used.</p>
         */
        private boolean useSkinPaths;

        /**
         * <p>Array of paths, which should be used for image
         * resources in window&apos;s laf.</p>
         */
        private String[] imagesSearchPath;

        /**
         * <p>Creates new instance of <code>WindowRenderDependenciesPaths</code>.</p>
         * 
         * @param paths
         *            paths object used as a reference for creating an instance.
         * @param useSkinPaths
         *            whether or not skin paths should be used
         */
        protected WindowRenderDependenciesPaths(RenderDependenciesPaths paths,
                boolean useSkinPaths) {
            // Takes the base path and the three search paths from the loaded configuration. The
            // images search path is not among them and stays null until setImagesSearchPath is
            // called.
            super(paths.getBasePath());
            setLinksSearchPath(paths.getLinksSearchPath());
            setScriptsSearchPath(paths.getScriptsSearchPath());
            setStylesSearchPath(paths.getStylesSearchPath());
            this.useSkinPaths = useSkinPaths;
        }

        /**
         * <p>Returns array of search paths for image resources of laf&apos;s window.</p>
         * 
         * @return array of search paths for image resources of laf&apos;s window.
         */
        public String[] getImagesSearchPath() {
            return imagesSearchPath;
        }

        /**
         * <p>Sets array of search paths for image resources of laf&apos;s window
         * to given search path.</p>
         * 
         * @param imagesSearchPath
         *            search path specifying, which paths to search in laf&apos;s
         *            window for image resources.
         */
        void setImagesSearchPath(String[] imagesSearchPath) {
            this.imagesSearchPath = imagesSearchPath;
        }

        /**
         * <p>Resolves path to image resource of laf&apos;s window to the one
         * understandable by the client.</p>
         * <p>If there is no skin or file can not be found, then default laf&apos;s
         * path is used.</p>
         * 
         * @param uri
         *            path to image resource wanted to resolve.
         * @param request
         *            current client request.
         * @return resolved path of image resource understandable by the client.
         */
        public String resolveImagePath(String uri, HttpServletRequest request) {
            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
            String resolvedPath = null;
            if (useSkinPaths) {
                resolvedPath = LookAndFeel.findImagePath(uri, laf.getContext(),
                        true);
                resolvedPath = ResourceTools.getTemplatedResourcePath(
                        resolvedPath, URLTemplateType.LAF_RESOURCE, request);
            }
            if (resolvedPath == null) {
                resolvedPath = ResourceTools.resolveResourcePath(uri,
                        getBasePath(), getImagesSearchPath(), laf.getContext()
                                .getServletContext());
                resolvedPath = ResourceTools.getTemplatedResourcePath(
                        resolvedPath, URLTemplateType.WINDOW_RESOURCE, request);
            }
            if (resolvedPath == null) {
                resolvedPath = uri;
            }
            return resolvedPath;
        }

        /**
         * <p>Resolves path to link resource of laf&apos;s window to the one
         * understandable by the client.</p>
         * <p>If there is no skin or file can not be found, then default laf&apos;s
         * path is used.</p>
         * 
         * @param uri
         *            path to link resource wanted to resolve.
         * @param request
         *            current client request.
         * @return resolved path of link resource understandable by the client.
         */
        public String resolveLinkPath(String uri, HttpServletRequest request) {
            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
            // Starts as LAF_RESOURCE for a skin hit. It is switched to WINDOW_RESOURCE only when
            // the skin lookup failed and the window's own links search path is used.
            URLTemplateType templateType = URLTemplateType.LAF_RESOURCE;
            String resolvedPath = null;
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = skinPaths.getLinksSearchPath();
                    resolvedPath = ResourceTools.resolveResourcePath(uri,
                            skinBasePath, skinSearchPath, laf.getContext()
                                    .getServletContext(), true);
                }
            }
            if (resolvedPath == null) {
                resolvedPath = ResourceTools.resolveResourcePath(uri,
                        getBasePath(), getLinksSearchPath(), laf.getContext()
                                .getServletContext());
                templateType = URLTemplateType.WINDOW_RESOURCE;
            }
            // The template is applied once, to whichever lookup succeeded. An unresolved uri is
            // returned as given, without a template.
            if (resolvedPath != null) {
                resolvedPath = ResourceTools.getTemplatedResourcePath(
                        resolvedPath, templateType, request);
            } else {
                resolvedPath = uri;
            }
            return resolvedPath;
        }

        /**
         * <p>Resolves path to script resource of laf&apos;s window to the one
         * understandable by the client.</p>
         * <p>If there is no skin or file can not be found, then default laf&apos;s
         * path is used.</p>
         * 
         * @param uri
         *            path to script resource wanted to resolve.
         * @param request
         *            current client request.
         * @return resolved path of script resource understandable by the client.
         */
        public String resolveScriptPath(String uri, HttpServletRequest request) {
            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
            // Same order as resolveLinkPath: skin scripts search path first as LAF_RESOURCE, then
            // the window's scripts search path as WINDOW_RESOURCE.
            URLTemplateType templateType = URLTemplateType.LAF_RESOURCE;
            String resolvedPath = null;
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = skinPaths.getScriptsSearchPath();
                    resolvedPath = ResourceTools.resolveResourcePath(uri,
                            skinBasePath, skinSearchPath, laf.getContext()
                                    .getServletContext(), true);
                }
            }
            if (resolvedPath == null) {
                resolvedPath = ResourceTools.resolveResourcePath(uri,
                        getBasePath(), getScriptsSearchPath(), laf.getContext()
                                .getServletContext());
                templateType = URLTemplateType.WINDOW_RESOURCE;
            }
            // A uri found in neither search path is returned unchanged and untemplated.
            if (resolvedPath != null) {
                resolvedPath = ResourceTools.getTemplatedResourcePath(
                        resolvedPath, templateType, request);
            } else {
                resolvedPath = uri;
            }
            return resolvedPath;
        }

        /**
         * <p>Resolves path to style resource of laf&apos;s window to the one
         * understandable by the client.</p>
         * <p>If there is no skin or file can not be found, then default laf&apos;s
         * path is used.</p>
         * 
         * @param uri
         *            path to style resource wanted to resolve.
         * @param request
         *            current client request.
         * @return resolved path of style resource understandable by the client.
         */
        public String resolveStylePath(String uri, HttpServletRequest request) {
            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
            // Same order as resolveLinkPath: skin styles search path first as LAF_RESOURCE, then
            // the window's styles search path as WINDOW_RESOURCE.
            URLTemplateType templateType = URLTemplateType.LAF_RESOURCE;
            String resolvedPath = null;
            if (useSkinPaths) {
                ThemePresentationContext themeCtx = ThemePresentationContext
                        .getThemePresentationContext(request);
                Theme theme = laf.getRenderingTheme(themeCtx.getName());
                RenderDependenciesPaths skinPaths = theme
                        .getSkinRenderDependenciesPaths();
                if (skinPaths != null) {
                    String skinBasePath = skinPaths.getBasePath();
                    String[] skinSearchPath = skinPaths.getStylesSearchPath();
                    resolvedPath = ResourceTools.resolveResourcePath(uri,
                            skinBasePath, skinSearchPath, laf.getContext()
                                    .getServletContext(), true);
                }
            }
            if (resolvedPath == null) {
                resolvedPath = ResourceTools.resolveResourcePath(uri,
                        getBasePath(), getStylesSearchPath(), laf.getContext()
                                .getServletContext());
                templateType = URLTemplateType.WINDOW_RESOURCE;
            }
            // A uri found in neither search path is returned unchanged and untemplated.
            if (resolvedPath != null) {
                resolvedPath = ResourceTools.getTemplatedResourcePath(
                        resolvedPath, templateType, request);
            } else {
                resolvedPath = uri;
            }
            return resolvedPath;
        }
    }
}
