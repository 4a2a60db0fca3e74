package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.controls.util.SearchUtil;
import com.bea.netuix.util.AlreadyHappened;
import com.bea.p13n.util.debug.Debug;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * This class is the in-memory representation of the skin.properties file
 * which is used to configure a skin in the look and feel.
 */
@Deprecated
public class SkinConfig {
    private static final Debug debug = Debug.getInstance(LookAndFeel.class);

    /**
     * Base path of the skin directory.
     */
    private String basePath;

    /**
     * Servlet context, required to determine which paths are files or
     * may be loaded as resources.
     */
    private ServletContext context;

    /**
     * Contains header tags required by this skin.
     */
    private RenderDependenciesImpl renderDependencies;

    /**
     * Holds paths which tag attributes are relative to.
     */
    private RenderDependenciesPaths renderDependenciesPaths;

    /**
     * Contains header scripts required by this skin.
     */
    private ScriptDependenciesImpl scriptDependencies;

    /**
     * The relative base skin images search path
     */
    private String[] relativeBaseSkinImagesSearchPath =
        LookAndFeel.DEFAULT_RELATIVE_SKIN_IMAGES_BASE_PATH;

    private String defaultSkeletonId;
    private String defaultSkeletonPath;

    /**
     * Holds the image search paths for each theme defined by this skin.
     */
    private Map<String, String[]> themeSearchPaths;

    private String enableMetaInfoLogKey;

    /**
     * Constructs an instance of SkinConfig and initializes internal references
     * to providers of resources.
     * @param basePath Base path of this skin.
     * @param context Servlet context, passed on to the path attribute decorators.
     */
    public SkinConfig(String basePath, ServletContext context) {
        assert (basePath != null);
        assert (context != null);

        this.basePath = basePath;
        this.context = context;
        this.renderDependencies = new RenderDependenciesImpl();
        this.renderDependenciesPaths = new RenderDependenciesPaths(basePath);
        this.scriptDependencies = new ScriptDependenciesImpl();
        themeSearchPaths = new HashMap<String, String[]>();
        // The key is tied to basePath, so the enable.meta.info notice is tracked per skin
        // directory.
        enableMetaInfoLogKey = "SkinConfig:enableMetaInfo:" + basePath;
    }

    /**
     * Assigns the return values of this skin's programmable interface methods
     * to the corresponding programmable methods of the look and feel.
     * @param laf LookAndFeel instance to configure.
     */
    public void configure(LookAndFeel laf) {
        laf.setSkinRenderDependencies(renderDependencies);
        laf.setSkinScriptDependencies(scriptDependencies);
        laf.setSkinRenderDependenciesPaths(renderDependenciesPaths);
        laf.setRelativeBaseSkinImagesSearchPath(relativeBaseSkinImagesSearchPath);

        // The skin default applies only when no skeleton was chosen already. A null or blank value
        // leaves the LookAndFeel unchanged.
        if (!laf.isSkeletonSet() && defaultSkeletonId != null) {
            // The trimmed value is stored back, so later calls see the same value.
            defaultSkeletonId = defaultSkeletonId.trim();
            if (defaultSkeletonId.length() > 0) {
                laf.setSkeleton(defaultSkeletonId);
            }
        }

        if (!laf.isSkeletonPathSet() && defaultSkeletonPath != null) {
            defaultSkeletonPath = defaultSkeletonPath.trim();
            if (defaultSkeletonPath.length() > 0) {
                laf.setSkeletonPath(defaultSkeletonPath);
            }
        }

        // Each theme's image path is pushed separately. Themes absent from the skin keep whatever
        // the LookAndFeel already had.
        for (Map.Entry<String, String[]> path : themeSearchPaths.entrySet()) {
            laf.setThemeImageSearchPath(path.getKey(), path.getValue());
        }

        if (debug.ON) {
            debug.out("Skin initialization complete: " +
                      ConfigUtil.combinePaths(basePath, "skin.properties"));
        }
    }

    /**
     * Loads this skin's properties from a Properties instance.
     * @param skin Properties instance containing properties for
     * this skin.
     */
    public void load(Properties skin) {
        Map<String, TagImpl> linkGroups   = new HashMap<String, TagImpl>();
        Map<Integer, String> linkOrder    = new HashMap<Integer, String>();
        Map<String, TagImpl> scriptGroups = new HashMap<String, TagImpl>();
        Map<Integer, String> scriptOrder  = new HashMap<Integer, String>();

        Enumeration keys = skin.propertyNames();
        while (keys.hasMoreElements()) {
            String key   = (String) keys.nextElement();
            String value = skin.getProperty(key);

            String[] components = key.split("\\.");

            // Keys are matched in this order, so a key starting with "theme" is taken as a theme
            // path before the three-part tag rule can see it.
            if (key.equals("document.body.onload")) {
                // Handle body load event
                scriptDependencies.addScriptFragment("onload", value);
            } else if (key.equals("document.body.onunload")) {
                // Handle body unload event
                scriptDependencies.addScriptFragment("onunload", value);
            } else if (key.equals("default.skeleton.id")) {
                // Handle target skeleton ID
                this.defaultSkeletonId = value;
            } else if (key.equals("default.skeleton.path")) {
                // Handle target skeleton path
                this.defaultSkeletonPath = value;
            } else if (key.equals("images.search.path")) {
                // Handle base image search path
                relativeBaseSkinImagesSearchPath = SearchUtil.parsePathString(value);
            } else if (key.equals("link.search.path")){
                // Handle search path for link attributes
                String[] linksSearchPath = SearchUtil.parsePathString(value);
                // Link and script search paths are qualified against basePath here. The images
                // search path is kept as given.
                linksSearchPath = ConfigurationTools.qualifySearchPath(basePath,
                                                                       linksSearchPath);

                renderDependenciesPaths.setLinksSearchPath(linksSearchPath);
            } else if (key.equals("script.search.path")) {
                // Handle search path for script attributes
                String[] scriptsSearchPath = SearchUtil.parsePathString(value);
                scriptsSearchPath = ConfigurationTools.qualifySearchPath(basePath,
                                                                         scriptsSearchPath);

                renderDependenciesPaths.setScriptsSearchPath(scriptsSearchPath);
            } else if (key.startsWith("theme")) {
                // Handle theme-specific search path specifications.
                assert (components.length == 4);
                // A theme key is expected as four dot-separated parts with the theme name second.
                // The assert only runs with assertions enabled. A later key for the same theme
                // replaces the earlier path.
                String theme = components[1];
                themeSearchPaths.put(theme, SearchUtil.parsePathString(value));
            } else if (key.equals("enable.meta.info")) {
                // The key includes basePath, so each skin reports the unsupported setting
                // separately. Repeated loads of the same skin report it once.
                if (!AlreadyHappened.getInstance().alreadyHappened(enableMetaInfoLogKey)) {
                    String path = basePath + "/skin.properties";
                    NetUIxLoggerFactory.getLogger().enableMetaInfoNoLongerSupported(path);
                }
            } else if (components != null && components.length == 3) {
                // Handle tag attribute specifications.

                String type  = components[0];
                String group = components[1];
                String attr  = components[2];

                if (type.equals("link")) {
                    // Handle link tag
                    TagImpl link = linkGroups.get(group);

                    // Create new tag, if necessary
                    if (link == null) {
                        // A group is created by its first key of any kind, so a group with
                        // attributes but no index still renders.
                        link = new TagImpl("link");
                        linkGroups.put(group, link);
                    }

                    // Set tag attribute, or index
                    if (attr.equals("index")) {
                        // An index that is not an integer aborts the whole load after logging.
                        try {
                            // If two groups share an index, the later one enumerated takes the
                            // slot. The other still gets a slot from order(), so no group is
                            // dropped.
                            linkOrder.put(Integer.valueOf(value), group);
                        } catch (NumberFormatException e) {
                            NetUIxLoggerFactory.getLogger()
                                    .skinPropertiesNumberFormatException(value);

                            INetUIxExceptionTextFormatter textFormatter =
                                    NetUIxExceptionTextFormatterFactory.getFormatter();

                            throw new RuntimeException(
                                    textFormatter.skinPropertiesNumberFormatException(value), e);
                        }
                    } else {
                        ConfigurationTools.setAttribute(link, attr, value);
                    }
                } else if (type.equals("script")) {
                    // Handle script tag
                    TagImpl script = scriptGroups.get(group);

                    // Create new tag, if necessary
                    if (script == null) {
                        script = new TagImpl("script");
                        scriptGroups.put(group, script);
                    }

                    // Set tag attribute, or index
                    if (attr.equals("index")) {
                        try {
                            scriptOrder.put(Integer.valueOf(value), group);
                        } catch (NumberFormatException e) {
                            NetUIxLoggerFactory.getLogger()
                                    .skinPropertiesInvalidIndex(value);

                            INetUIxExceptionTextFormatter textFormatter =
                                    NetUIxExceptionTextFormatterFactory.getFormatter();

                            throw new RuntimeException(
                                    textFormatter.skinPropertiesInvalidIndex(value));
                        }
                    } else {
                        ConfigurationTools.setAttribute(script, attr, value);
                    }
                } else {
                    // The group is created only for link and script types, so unknown types are
                    // logged and otherwise dropped.
                    NetUIxLoggerFactory.getLogger()
                            .skinPropertiesUnknownParameter(key, value);
                }
            }
        }

        // Index link groups
        Integer[] indices = order(linkGroups, linkOrder);
        for (int i = 0; i < indices.length; i++) {
            // Every index returned by order() maps to a group present in linkGroups.
            TagImpl link = linkGroups.get(linkOrder.get(indices[i]));

            TagDecorator decorator = new TagDecorator(link);
            String[] searchPath = renderDependenciesPaths.getLinksSearchPath();
            TagDecorator.PathAttributeDecorator hrefDecorator =
                    new TagDecorator.PathAttributeDecorator(link, "href",
                                                            basePath,
                                                            searchPath,
                                                            context);

            decorator.addAttributeDecorator(hrefDecorator);
            // The href is resolved against the links search path, which is final at this point.
            decorator.commit();

            renderDependencies.addTag(decorator);
        }

        // Index script groups
        indices = order(scriptGroups, scriptOrder);
        for (int i = 0; i < indices.length; i++) {
            TagImpl script = scriptGroups.get(scriptOrder.get(indices[i]));

            TagDecorator decorator = new TagDecorator(script);
            String[] searchPath = renderDependenciesPaths.getScriptsSearchPath();
            TagDecorator.PathAttributeDecorator srcDecorator =
                    new TagDecorator.PathAttributeDecorator(script, "src",
                                                            basePath,
                                                            searchPath,
                                                            context);

            decorator.addAttributeDecorator(srcDecorator);
            decorator.commit();

            renderDependencies.addTag(decorator);
        }
    }

    /**
     * Indexes the specified map of <code>tag</code> keyed by group.
     * @param groups <code>TagImpl</code>s mapped by group.
     * @param order Map which maps integer indices to group.
     * @return Integer array which contains the order of all
     * <code>TagImpl</code>s in <code>groups</code> according
     * to the specified <code>order</code> map.
     */
    private Integer[] order(Map<String, TagImpl> groups,
                            Map<Integer, String> order) {
        // Groups with no index get keys counting down from Integer.MAX_VALUE, so they sort after
        // every indexed group. Their order among themselves follows HashMap iteration. For
        // example, a=2, b=1 and c unindexed gives {2:a, 1:b, MAX:c}, which sorts to b, a, c.
        int lastMax = Integer.MAX_VALUE;
        for (String key : groups.keySet()) {
            // This adds entries to the caller's order map, so the result covers every group.
            if (!order.containsValue(key)) {
                order.put(lastMax--, key);
            }
        }

        Integer[] indices = new Integer[order.size()];
        indices = order.keySet().toArray(indices);
        // Sorting the Integer keys gives ascending index order. Negative indices are allowed and
        // render first.
        Arrays.sort(indices);

        return indices;
    }
}
