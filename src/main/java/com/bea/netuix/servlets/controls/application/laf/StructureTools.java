package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.client.ClientClassifierFactory;
import com.bea.netuix.client.classifier.ClientClassifier;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ClassificationType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ClassificationsType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.LocalizationType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.LocalizationsType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SpecializationsType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.StructureDocument;
import com.bea.netuix.servlets.controls.application.laf.xbeans.StructureType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ThemeType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ThemesType;
import com.bea.netuix.servlets.controls.util.ConfigUtil;
import com.bea.netuix.servlets.l10n.L10nResourceManager;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.util.ValidationFlag;
import com.bea.netuix.servlets.util.WebAppPaths;
import com.bea.netuix.servlets.util.WebAppResourceLoader;
import com.bea.netuix.servlets.util.XmlOptionsFactory;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Static utilities for processing specialization structure configuration.
 *
 * @exclude 
 */
public class StructureTools {

    //
    // Static variables
    //

    private static final Debug debug = Debug.getInstance(StructureTools.class);

    /**
     * Looked up directly under each base path being resolved, so every directory level can carry
     * its own structure file.
     */
    private static final String CONFIGURATION_RESOURCE_NAME = "structure.xml";

    /**
     * Maximum number of times we allow base path resolution recursion, currently
     * at 15.
     */
    private static final int MAX_RECURSIONS = 15;


    //
    // Constructors
    //

    /**
     * Private to enforce static class.
     */
    private StructureTools() {
        // enforce static class
    }


    //
    // Public static methods
    //

    /**
     * Resolve a base path for a particular context using any structure
     * mapping that may exist.
     *
     * @param   basePath   the base path to be resolved
     * @param   context    the current context
     * @return  the resolution of <code>basePath</code>
     */
    public static String resolveBasePath(String basePath, UIContext context) {
        // The original base path is carried through recursion so the limit exception names the
        // path the caller asked for.
        return resolveBasePath(basePath, context, basePath, 0);
    }

    /**
     * Convenience method for
     * <code>resolveBasePath(String,UIContext)</code>. This method keeps track
     * of the original base path to use in an exception, should one occur.
     *
     * @param   basePath   the base path to be resolved
     * @param   context    the current context
     * @param   depth      the recursion depth, zero-based, nominal
     * @return  the resolution of <code>basePath</code>
     *
     * @exception RecursionLimitExceededException
     *            when the recursive resolution of the base path exceeds
     *            <code>MAX_RECURSIONS</code>
     */
    private static String resolveBasePath(String basePath,
                                          UIContext context,
                                          String origBasePath,
                                          int depth) {

        // depth starts at 0 and grows by one per nested structure node, so up to 16 nested
        // resolutions (depths 0 to 15) are allowed and the 17th throws. This is what stops
        // structure.xml mappings that point at each other from recursing without end. A mapping
        // equal to the current base path never recurses, because the equals checks below treat it
        // as "no mapping".
        if (depth > MAX_RECURSIONS) {
            // The device and preferred locales are gathered only to describe the failing request
            // in the exception.
            String device = getCurrentClassification(context);
            Enumeration locales =
                context.getL10nResourceManager().getPreferredLocales(
                    context.getServletRequest());
            throw new RecursionLimitExceededException(origBasePath,
                                                      MAX_RECURSIONS,
                                                      device,
                                                      locales);
        }

        // Assertions are checked only when assertions are enabled and only after the depth check,
        // so a runaway recursion is reported even for paths these asserts would reject.
        assert basePath != null;
        assert basePath.trim().length()>0;
        assert context != null;

        StructureNode structure = getStructureNode(basePath, context);

        if (structure == null) {
            // Not configured for custom structure.
            // Continue to use compatibility mode.
            basePath = resolveBasePathCompatibilityMode(basePath, context);

        } else {
            // configured with valid structure.xml file present
            basePath = resolveBasePathStructureMode(basePath, structure,
                                                    context, origBasePath,
                                                    depth);
        }

        return basePath;
    }

    /**
     * Resolve the theme name in a particular directory using the specialization
     * Structure. Returns a base path.
     *
     * @param   basePath     the base path to use as the directory for the
     *          theme name directory
     * @param   themeName    the theme name to resolve to a base path
     * @param   context      the current context
     * @return  the base path for the theme
     */
    public static String resolveThemePath(String basePath,
                                          String themeName,
                                          UIContext context) {

        assert basePath != null;
        assert basePath.trim().length()>0;
        assert themeName != null;
        assert context != null;

        // With no theme directory found, the base path itself is returned as the theme path.
        String themePath = basePath;

        // We don't need to do special checking at the theme configuration
        // level to ensure that we don't get a bad configuration from a
        // structure gene; instead, we just check for the path existence and
        // assume that if the structure gene is bad then the resolved theme
        // path is not valid. In this case we continue because it is still
        // possible that using compatibility would work.

        StructureNode structure = getStructureNode(basePath, context);

        // In structure mode only the themes map is consulted. A theme missing from it returns
        // basePath unchanged, and the compatibility directory check is not tried.
        if (structure != null) {
            // configured with valid structure.xml file present
            String tmpThemePath = structure.themes.get(themeName);

            if (tmpThemePath != null) {
                themePath = tmpThemePath;
            }

            if (debug.ON) {
                debug.out("Directory for theme '" + themeName + "' " +
                          (tmpThemePath != null ? "" : "not ") +
                          "found in structure mode for base path '" +
                          basePath + "'; resolution is '" + themePath + "'");
            }

        } else {
            // Not configured for custom structure.
            // Continue to use compatibility mode.
            String tmpThemePath = ConfigUtil.combinePaths(basePath, themeName);
            ServletContext svtContext = context.getServletContext();
            boolean found =
                WebAppPaths.Factory.getInstance(svtContext).directoryExists(
                    tmpThemePath + '/');

            if (found) {
                themePath = tmpThemePath;
            }

            if (debug.ON) {
                debug.out("Directory for theme '" + themeName + "' " +
                          (found ? "" : "not ") +
                          "found in compatibility mode for path '" +
                          tmpThemePath + "'; resolution is '" +
                          themePath + "'");
            }
        }

        return themePath;
    }

    /**
     * Returns a theme path relative to basePath. In structure mode it comes from relativeThemes.
     * In compatibility mode it is the theme name when basePath/themeName is a directory. When
     * neither applies, basePath itself is returned.
     */
    public static String getRelativeThemePath(String basePath,
                                              String themeName,
                                              UIContext context) {

        assert themeName != null;
        assert context != null;

        String path = null;

        StructureNode structure = getStructureNode(basePath, context);

        if (structure != null) {
            // configured with valid structure.xml file present
            path = structure.relativeThemes.get(themeName);
        } else {
            // [compat]
            // Check for a directory on disk matching the theme name. This
            // assumes the theme name is also a directory.
            ServletContext svtContext = context.getServletContext();
            String compatPath =
                ConfigUtil.combinePaths(basePath, themeName) + '/';
            boolean exists =
                WebAppPaths.Factory.getInstance(svtContext).directoryExists(
                    compatPath);

            if (exists) {
                path = themeName;
            }
        }

        // nothing found - default to the given base path
        if (path == null) {
            // This fallback returns basePath, not an empty relative path, so callers get a full
            // path in this case.
            path = basePath;
        }

        return path;
    }


    //
    // Private static methods
    //

    /**
     * Resolve an associated base path through optional localization.
     */
    private static String resolveBasePathLocalization(String basePath,
                                                      UIContext context) {

        StructureNode structure = getStructureNode(basePath, context);

        if (structure == null) {
            // Not configured for custom structure.
            // Continue to use compatibility mode.
            basePath =
                resolveBasePathLocalizationCompatibilityMode(basePath,
                                                             context);

        } else {
            // configured with valid structure.xml file present
            basePath = resolveBasePathLocalizationStructureMode(basePath,
                                                                structure,
                                                                context);
        }

        return basePath;
    }

    /**
     * Resolve an associated base path through optional classification and then
     * localization.
     */
    private static String resolveBasePathCompatibilityMode(String basePath,
                                                           UIContext context) {

        if (debug.ON) {
            debug.out("Base path (pre-classify/localize) [compatibility]: " +
                      basePath);
        }

        basePath =
            resolveBasePathClassificationCompatibilityMode(basePath, context);
        // Localization runs on the path after classification, so a device directory with its own
        // structure.xml is localized in structure mode even when the original base path has none.
        basePath = resolveBasePathLocalization(basePath, context);

        return basePath;
    }

    /**
     * Resolve an associated base path through optional classification.
     */
    private static String resolveBasePathClassificationCompatibilityMode(
                                                                String basePath,
                                                                UIContext context) {

        // The classification is appended as a subdirectory of basePath and used only if that
        // directory exists. For example, "skins/a" plus "pda" gives "skins/a/pda".
        String newPath =
            ConfigUtil.combinePaths(basePath, getCurrentClassification(context));
        basePath = updateIfNewPathExists(basePath, newPath, context);

        if (debug.ON) {
            debug.out("Base path (post-classify) [compatibility]: " + basePath);
        }

        return basePath;
    }

    /**
     * Resolve an associated base path through optional localization.
     */
    private static String
    resolveBasePathLocalizationCompatibilityMode(String basePath,
                                                 UIContext context) {

        // When localization is disabled, compatibility mode leaves the path unchanged.
        if (isLocalizationEnabled()) {
            L10nResourceManager l10n = context.getL10nResourceManager();
            basePath = l10n.resolve(basePath, context.getServletRequest());
        }

        if (debug.ON) {
            debug.out("Base path (post-localize) [compatibility]: " + basePath);
        }

        return basePath;
    }

    /**
     * Resolve an associated base path through optional classification and
     * localization, in the resolve order of the structure node.
     */
    private static String resolveBasePathStructureMode(String basePath,
                                                       StructureNode structure,
                                                       UIContext context,
                                                       String origBasePath,
                                                       int depth) {
        // Whichever specialization the node resolves first decides what happens next. If it maps
        // to a new directory that has its own structure.xml, resolution recurses so that node
        // decides the remaining step. If the new directory has no structure.xml, the remaining
        // step runs in compatibility mode on the new path. For example, "skins/a" maps device
        // "pda" to "skins/a/pda". A structure.xml there with locale mappings gives a depth 1 call.
        if (structure.resolveOrder == StructureNode.ResolveOrder.CLASSIFY_FIRST) {
            String newPath =
                resolveBasePathClassificationStructureMode(basePath,
                                                           structure,
                                                           context);
            // The result equals basePath both when nothing matched and when a mapping points at
            // basePath itself. Both cases fall through to the other specialization on the same
            // node.
            if (newPath.equals(basePath)) {
                // no device mapping found; continue to try localization
                basePath =
                    resolveBasePathLocalizationStructureMode(basePath,
                                                             structure,
                                                             context);
            } else if (getStructureNode(newPath, context) == null) {
                // device mapping found but no structure node for the device
                // path; continue resolution in compatibility mode
                basePath = resolveBasePathLocalizationCompatibilityMode(newPath,
                                                                        context);
            } else {
                // device mapping found, and structure node found; recurse on
                // the structure node to support nested mapping for the device
                // path
                basePath = resolveBasePath(newPath, context, origBasePath,
                                           ++depth);
            }

        } else {
            String newPath =
                resolveBasePathLocalizationStructureMode(basePath, structure,
                                                         context);
            if (newPath.equals(basePath)) {
                // no locale mapping found; continue to try classification
                basePath =
                    resolveBasePathClassificationStructureMode(basePath,
                                                               structure,
                                                               context);
            } else if (getStructureNode(newPath, context) == null) {
                // locale mapping found but no structure node for the locale
                // path; continue resolution in compatibility mode
                basePath =
                    resolveBasePathClassificationCompatibilityMode(newPath,
                                                                   context);
            } else {
                // locale mapping found, and structure node found; recurse on
                // the structure node to support nested mapping for the locale
                // path
                basePath = resolveBasePath(newPath, context, origBasePath,
                                           ++depth);
            }
        }

        return basePath;
    }

    /**
     * Resolve an associated base path through optional classification.
     */
    private static String resolveBasePathClassificationStructureMode(
                                                         String basePath,
                                                         StructureNode structure,
                                                         UIContext context) {

        String newPath = null;
        String classification = null;

        // An empty classification map skips the classifier call entirely. A null classification,
        // meaning none was determined, leaves basePath unchanged.
        if (structure.classifications.size() > 0) {
            classification = getCurrentClassification(context);
            if (classification != null) {
                newPath = structure.classifications.get(classification);
                basePath = newPath != null ? newPath : basePath;
            }
        }

        if (debug.ON) {
            if (newPath == null) {
                debug.out("No classification mapping found for" +
                        " classification: " + classification);
            }
            debug.out("Base path (post-classify; enabled=" +
                      isClassificationEnabled() + ") [structure]: " + basePath);
        }

        return basePath;
    }

    /**
     * Resolve an associated base path through optional localization.
     */
    private static String resolveBasePathLocalizationStructureMode(
                                                         String basePath,
                                                         StructureNode structure,
                                                         UIContext context) {

        String newPath = null;

        // Localization needs both mapped locales and localization enabled for the application.
        // Otherwise basePath is returned unchanged.
        if (structure.localizations.size() > 0 && isLocalizationEnabled()) {
            Enumeration locales =
                context.getL10nResourceManager().getPreferredLocales(
                    context.getServletRequest());
            newPath =
                LocalizationTools.getBestResourceMatch(locales,
                                                       structure.localizations);
            // A null best match, meaning no preferred locale is mapped, keeps basePath.
            basePath = newPath != null ? newPath : basePath;
        }

        if (debug.ON) {
            StringBuilder localesBuf = new StringBuilder();
            // A fresh enumeration is fetched for logging because an Enumeration can be read only
            // once and the one above may already be consumed by the match.
            Enumeration locales =
                context.getL10nResourceManager().getPreferredLocales(
                                                context.getServletRequest());
            String newLine = System.getProperty("line.separator", "\n");

            while (locales.hasMoreElements()) {
                localesBuf.append("    ");
                localesBuf.append(locales.nextElement());
                localesBuf.append(newLine);
            }

            if (newPath == null) {
                StringBuilder buf = new StringBuilder();
                buf.append("No localization mapping match for locales:");
                buf.append(newLine);
                buf.append(localesBuf.toString());
                debug.out(buf.toString());
            } else {
                StringBuilder buf = new StringBuilder();
                buf.append("Found localization mapping match for locales:");
                buf.append(newLine);
                buf.append(localesBuf.toString());
                debug.out(buf.toString());
            }

            // The debug match is computed from the raw request locales, not the preferred locales
            // used for resolution, so it can differ from the path chosen above.
            locales = context.getServletRequest().getLocales();
            String match =
                LocalizationTools.getBestLocaleStringMatch(locales,
                                                           structure.localizations.keySet());
            debug.out("Base path (post-localize; enabled=" +
                    isLocalizationEnabled() + "; match=" + match + ") [structure]: " +
                      basePath);
        }

        return basePath;
    }

    /**
     * Resolve the currently applicable device classification.
     */
    private static String getCurrentClassification(UIContext context) {

        String classification = null;

        if (isClassificationEnabled()) {
            ClientClassifier classifier =
                ClientClassifierFactory.getClientClassifier();
            if (classifier != null) {
                classification =
                    classifier.getClientClassification(context.getServletRequest());

                if (debug.ON) {
                    debug.out("Current classification (pre-correction): " +
                            classification);
                }

                //NOTE: getClientClassification() returns "default" if it can't
                //      classify the request

                classification = classification.equals("default") ?
                                                   null : classification;

                if (debug.ON) {
                    debug.out("Current classification (post-correction): " +
                            classification);
                }
            }
        }

        return classification;
    }

    /**
     * Indicates if device classification is enabled for this part of the 
     * container.
     *
     * @return if device classification is enabled
     */
    private static boolean isClassificationEnabled() {
        // Always true, so classification depends only on a classifier being available.
        return true;
    }

    /**
     * Indicates if localization is enabled for this part of the container.
     *
     * @return if localization is enabled
     */
    private static boolean isLocalizationEnabled() {
        return AppDescriptor.getInstance().isLocalizationEnabled();
    }

    /**
     * Retrieve a structure node for a given base path, or return null, if one
     * can't be found (e.g., the structure.xml file does not exist).
     */
    private static StructureNode getStructureNode(String basePath,
                                                  UIContext context) {

        WebAppResourceLoader loader =
            WebAppResourceLoader.Factory.getInstance();
        ServletContext svtContext = context.getServletContext();
        // A new processor is built per lookup because the node it creates is bound to this
        // basePath. All mapped paths are combined with it.
        StructureStreamProcessor processor =
            new StructureStreamProcessor(basePath, svtContext);
        String resourcePath =
            ConfigUtil.combinePaths(basePath, CONFIGURATION_RESOURCE_NAME);

        // Parse and validation failures in StructureStreamProcessor are raised as IOException.
        // Here any IOException from the loader becomes an unchecked IllegalStateException. A null
        // result means no structure.xml exists under basePath, and callers then use compatibility
        // mode.
        try {
            StructureNode node =
                loader.getResource(resourcePath, svtContext, processor);
            return node;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Return the new path if its directory exists or else return the original
     * path.
     *
     * @param   path       the original path
     * @param   newPath    the new path
     * @param   context    the current context
     * @return  <code>newPath</code> if the directory exists, otherwise
     *          <code>path</code>
     */
    private static String updateIfNewPathExists(String path,
                                                 String newPath,
                                                 UIContext context) {

        boolean exists = pathExists(newPath, context.getServletContext());
        return exists ? newPath : path;
    }

    /**
     * Determines if a specified directory exists on disk.
     *
     * @param   path   the path to the directory
     * @return  <code>true</code> if the directory exists
     */
    private static boolean pathExists(String path,
                                      ServletContext context) {

        // The path must be non-empty. directoryExists is always given a trailing slash in this
        // class, so "skins/a/pda" is checked as "skins/a/pda/".
        if (path.charAt(path.length()-1) != '/') {
            path += '/';
        }

        boolean exists =
            WebAppPaths.Factory.getInstance(context).directoryExists(path);

        if (debug.ON) {
            debug.out("Path " + path + (exists ? " exists" : " does not exist"));
        }

        return exists;
    }


    //
    // Nested classes
    //

    /**
     * A node containing information about classification and/or localization
     * specializations.
     */
    private static class StructureNode {

        //
        // Instance variables
        //

        private String basePath;

        /**
         * Maps device classification string to device paths.
         */
        private Map<String,String> classifications;

        /**
         * Maps preferred locale string to locale paths.
         */
        private Map<String,String> localizations;

        /**
         * Maps theme name to paths of theme directories.
         */
        private Map<String,String> themes;

        /**
         * Maps theme name to relative paths to themes directories.
         */
        private Map<String,String> relativeThemes;

        /**
         * Never null after construction. The constructor asserts this after init.
         */
        private ResolveOrder resolveOrder;


        //
        // Constructors
        //

        public StructureNode(String basePath,
                             StructureDocument configuration,
                             ServletContext context) {

            assert basePath != null;
            this.basePath = basePath;

            assert context != null;
            assert configuration != null;

            // The maps must exist before init, which fills them. They stay empty when
            // structure.xml has no matching elements.
            classifications = new HashMap<String, String>();
            localizations = new HashMap<String, String>();
            themes = new HashMap<String, String>();
            relativeThemes = new HashMap<String, String>();

            init(configuration, context);

            assert resolveOrder != null;
        }


        //
        // Private methods
        //

        /**
         * Initialize a parsed structure configuration.
         */
        private void init(StructureDocument configuration,
                          ServletContext context) {

            StructureType structure = configuration.getStructure();

            if (structure.isSetSpecializations()) {
                SpecializationsType specializations =
                    structure.getSpecializations();

                if (specializations.isSetClassifications() &&
                    specializations.isSetLocalizations()) {
                    // Determine the preferred order by the presence of
                    // classifications elements before localizations.
                    XmlObject[] children = specializations.selectPath("*");
                    if (debug.ON) {
                        debug.out("Specializations XmlObject children: " +
                                  children);
                        if (children != null) {
                            debug.out("Specializations children size: " +
                                      children.length);
                            debug.out("Specializations first child type: " +
                                      children[0].getClass().getName());
                        }
                    }
                    // Both elements are set, so selectPath("*") returns at least two children. The
                    // first child's type tells which element was written first in structure.xml,
                    // and that order becomes the resolve order.
                    boolean classifyFirst =
                        children[0] instanceof
                            com.bea.netuix.servlets.controls.application.laf.xbeans.
                                ClassificationsType;
                    resolveOrder =
                        classifyFirst ? ResolveOrder.CLASSIFY_FIRST : ResolveOrder.LOCALIZE_FIRST;
                }

                // Keeps the order already chosen when both elements are present. With only
                // classifications, the order is CLASSIFY_FIRST.
                if (specializations.isSetClassifications()) {
                    resolveOrder =
                        resolveOrder == null ? ResolveOrder.CLASSIFY_FIRST :
                            resolveOrder;

                    ClassificationsType classifications =
                        specializations.getClassifications();
                    String rootPath = classifications.getPath();
                    ClassificationType[] classificationArray =
                        classifications.getClassificationArray();
                    
                    for (ClassificationType classification : classificationArray) {
                        String name = classification.getName();
                        String path = classification.getPath();
                        // A missing path attribute falls back to the name. The optional root path
                        // and then the base path are prefixed. For example, base "skins/a", root
                        // "devices", name "pda" and no path give roughly "skins/a/devices/pda".
                        path = path == null ? name : path;
                        path =
                                rootPath != null ? ConfigUtil.combinePaths(rootPath, path) :
                                    path;
                        path = ConfigUtil.combinePaths(basePath, path);

                        // verify the directory exists; if it doesn't, ignore
                        // the mapping

                        if (pathExists(path, context)) {
                            // Only mappings whose directory exists are kept. A repeated name
                            // replaces the earlier entry.
                            this.classifications.put(name, path);
                            if (debug.ON) {
                                debug.out("Loaded classification: name=" +
                                        name + "; path=" + path);
                            }
                        } else {
                            if (debug.ON) {
                                debug.out("Classification configuration is not" +
                                        " valid: name=" + name + "; path=" + path);
                            }
                        }
                    }
                }

                if (specializations.isSetLocalizations()) {
                    // With only localizations the order is LOCALIZE_FIRST. Otherwise the value set
                    // above is kept.
                    resolveOrder =
                        resolveOrder == null ? ResolveOrder.LOCALIZE_FIRST :
                            resolveOrder;

                    LocalizationsType localizations =
                        specializations.getLocalizations();
                    String rootPath = localizations.getPath();
                    LocalizationType[] localizationArray =
                        localizations.getLocalizationArray();

                    for (LocalizationType localization : localizationArray) {
                        String locale = localization.getLocale();
                        String path = localization.getPath();
                        // As for classifications, a missing path falls back to the locale string
                        // and is prefixed by root path and base path.
                        path = path == null ? locale : path;
                        path =
                                rootPath != null ? ConfigUtil.combinePaths(rootPath, path) :
                                    path;
                        path = ConfigUtil.combinePaths(basePath, path);

                        // verify the directory exists; if it doesn't, ignore
                        // the mapping

                        if (pathExists(path, context)) {
                            this.localizations.put(locale, path);
                            if (debug.ON) {
                                debug.out("Loaded localization: locale=" +
                                        locale + "; path=" + path);
                            }
                        } else {
                            if (debug.ON) {
                                debug.out("Localization configuration is not" +
                                        " valid: locale=" + locale +
                                          "; path=" + path);
                            }
                        }
                    }

                    // Map the default locale to the base path.
                    String defaultLocale =
                        AppDescriptor.getInstance().getDefaultLocale().toString();
                    // The default locale is always mapped to the base path itself, overwriting any
                    // configured entry for that locale because this put runs after the loop. When
                    // the best match is the default locale, resolution returns basePath unchanged.
                    // resolveBasePathStructureMode reads that as "no locale mapping" and goes on
                    // to classification.
                    this.localizations.put(defaultLocale, basePath);

                }
            }

            // CLASSIFY_FIRST is the default
            resolveOrder =
                    resolveOrder == null ? ResolveOrder.CLASSIFY_FIRST :
                        resolveOrder;
            if (debug.ON) {
                debug.out("Set specialization resolve order to " +
                        resolveOrder.name());
            }

            if (structure.isSetThemes()) {
                ThemesType themes = structure.getThemes();
                String rootPath = themes.getPath();
                ThemeType[] themeArray = themes.getThemeArray();

                for (ThemeType theme : themeArray) {
                    String name = theme.getName();
                    assert name != null;
                    String path = theme.getPath();
                    path = path == null ? name : path;

                    String relativePath = null;

                    // relativePath is built with a plain "/" and stays relative to the base path.
                    // It is stored as-is in relativeThemes, while themes stores the combined path
                    // after relative references are resolved.
                    if (rootPath != null) {
                        relativePath = rootPath + "/" + path;
                    } else {
                        relativePath = path;
                    }

                    // path is full path and relativePath is *relative* to the
                    // base path; relative references in the full path are
                    // resolved

                    path = ConfigUtil.combinePaths(basePath, relativePath);
                    // Relative references such as ".." are resolved only in the full path, so the
                    // existence check and the themes map see the normalized form.
                    path = ConfigUtil.resolveRelativeRefs(path);

                    // verify the directory exists; if it doesn't, ignore
                    // the mapping

                    if (pathExists(path, context)) {
                        // Both maps get an entry only when the directory exists, so themes and
                        // relativeThemes always hold the same keys.
                        this.themes.put(name, path);
                        this.relativeThemes.put(name, relativePath);
                        if (debug.ON) {
                            debug.out("Loaded theme: name=" + name +
                                    "; path=" + path);
                        }
                    } else {
                        if (debug.ON) {
                            debug.out("Theme configuration is not valid: name="
                                    + name + "; path=" + path);
                        }
                    }
                }
            }

        }


        //
        // Nested classes
        //

        public static enum ResolveOrder {
            CLASSIFY_FIRST,
            LOCALIZE_FIRST
        }

    }


    /**
     * Turns a structure.xml stream into a StructureNode: parse, optionally validate, then build
     * the node, which checks every mapped directory against the servlet context.
     */
    protected static class StructureStreamProcessor
        implements WebAppResourceLoader.StreamProcessor<StructureNode> {


        //
        // Instance variables
        //

        private String basePath;

        private ServletContext context;


        //
        // Constructors
        //

        public StructureStreamProcessor(String basePath,
                                        ServletContext context) {
            this.basePath = basePath;
            this.context = context;
        }


        //
        // Public methods
        //

        public StructureNode process(InputStream in,
                                     String path) throws IOException {

            StructureDocument configuration;

            try {
                configuration =
                    StructureDocument.Factory.parse(in,
                                                    XmlOptionsFactory.getStandardOptions());
            } catch (XmlException e) {
                // XmlException is wrapped because process may only throw IOException. The parse
                // error stays reachable as the cause.
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }

            // Validation runs only when enabled for this web application. Each error is logged
            // separately before one IOException is thrown, and no node is built for an invalid
            // file.
            if (ValidationFlag.isValidationEnabled(context)) {
                ArrayList validationErrors = new ArrayList();
                XmlOptions validationOptions = new XmlOptions();
                validationOptions.setErrorListener(validationErrors);
                boolean isValid = configuration.validate(validationOptions);

                if (!isValid) {
                    NetUIxLoggerFactory.getLogger().invalidStructureFile(
                        path,
                        ContainerServicesFactory.getContainerServices().getWebappServices()
                            .getWebAppName(context));
                    for (int i = 0; i < validationErrors.size(); i++) {
                        NetUIxLoggerFactory.getLogger().structureFileValidationError(
                            path,
                            ContainerServicesFactory.getContainerServices().getWebappServices()
                                .getWebAppName(context),
                            validationErrors.get(i).toString());
                    }
                    String err =
                        NetUIxExceptionTextFormatterFactory.getFormatter().invalidStructureFile();
                    IOException ioe = new IOException(err);
                    throw ioe;
                }
            }

            StructureNode node =
                new StructureNode(basePath, configuration, context);

            return node;
        }

    }
}
