/*
 * Registers the scripts, inline scripts, styles and onload hooks that a DISC-enabled desktop
 * needs, as render dependencies on the request's LookAndFeel. configure picks what to add from the
 * desktop's flags. addScriptByMode expands a bundle into its development module list when
 * production mode is off, and adds the best-matching localized variant when localization is on.
 * Both lookups come from static maps that ensureLoaded fills: the module lists once, from
 * bundles.properties in the web app, and the localization map again whenever the web app path
 * index reports a newer reload. All of this state is static and shared across requests.
 */
package com.bea.netuix.servlets.controls.application.rc;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.LocalizationTools;
import com.bea.netuix.servlets.l10n.L10nResourceManager;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.util.LoadAllWebAppPaths;
import com.bea.netuix.servlets.util.WebAppPaths;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Helper methods for the Rich Client framework.  Currently a collection of static methods
 *
 */
public class RichClientHelper {
    /**
     * Used as both the Dojo directory name under the scripts dir and the Dojo file stem; the
     * inline config's window variable name is written literally and does not follow this constant.
     */
    public static final String DOJO_VERSION = "wlpdj04";

    /**
     * Web-app-relative locations, all rooted at /framework/; for example, BUNDLE_CORE resolves to
     * /framework/scripts/bundles/disc-core.js.
     */
    private static final String DIR_FRAMEWORK = "/framework/";
    private static final String DIR_STYLES = DIR_FRAMEWORK + "styles/";
    private static final String DIR_SCRIPTS = DIR_FRAMEWORK + "scripts/";
    private static final String DIR_BUNDLES = DIR_SCRIPTS + "bundles/";
    private static final String DIR_L10N = DIR_BUNDLES + "l10n/";
    private static final String DIR_DOJO = DIR_SCRIPTS + DOJO_VERSION + "/";
    private static final String DOJO_BASE = DIR_DOJO + DOJO_VERSION + ".js";
    private static final String DOJO_BUNDLE = DIR_DOJO + DOJO_VERSION +  ".js.framework.js";
    private static final String BUNDLE_CORE = DIR_BUNDLES + "disc-core.js";
    private static final String BUNDLE_DISC = DIR_BUNDLES + "disc-api.js";
    private static final String BUNDLE_PM = DIR_BUNDLES + "pm.js";
    private static final String STYLE_CONTEXT = DIR_STYLES + "dischook.css";
    private static final String BUNDLES_CONFIG = DIR_SCRIPTS + "bundles.properties";

    /**
     * Splits a localized file at the first underscore after the l10n dir:
     * /framework/scripts/bundles/l10n/disc-core_fr_CA.js gives group 1 ending in disc-core and
     * group 2 fr_CA.
     */
    private static final Pattern l10nPattern = Pattern.compile("(" + DIR_L10N + ".*?)_(.*?)\\.js$");

    /**
     * Maps a bundle path, such as BUNDLE_CORE, to the ordered web app paths of its development
     * scripts; ensureLoaded builds it once.
     */
    private static Map<String,String[]> devScriptPaths;
    /**
     * Maps a bundle path to a map from locale suffix to the localized script path; ensureLoaded
     * rebuilds it after web app paths reload.
     */
    private static Map<String,Map<String,String>> l10nResources;
    /**
     * Reload time of WebAppPaths that l10nResources was last built from; ensureLoaded compares and
     * updates it under that object's lock.
     */
    private static long lastReloaded;

    private RichClientHelper() {
        //private to prohibit instantiation
    }

    /**
     * Adds nothing unless DISC is enabled; the dependencies go onto the LookAndFeel of the
     * desktop's request in the order they are added here.
     */
    public static void configure(Desktop desktop) {
        if (desktop.isDiscEnabled()) {
            UIContext ctx = desktop.getContext();
            HttpServletRequest request = ctx.getServletRequest();
            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);

            // Add core scripts, context path configuration & style
            addScriptByMode(BUNDLE_CORE, laf);
            // The context-path setup sits between the core and API bundles, since it calls
            // bea.wlp.disc.Config.
            String config = "(function() {" +
                    "bea.wlp.disc.Config.setContextPath('" + request.getContextPath() + "');" +
                    "})();";
            addInlineScript(config, laf);
            addScriptByMode(BUNDLE_DISC, laf);
            addStyle(STYLE_CONTEXT, laf);

            // Add desktop/sharedspace initialization
            DiscContext[] metaContext = desktop.getDiscMetaContext();
            for (DiscContext gc : metaContext) {
                // Each meta context becomes one constructor call; a context named X with JSON
                // {...} yields new bea.wlp.disc.context.X({...});
                String discMetaScript = "new bea.wlp.disc.context." + gc.getName() + "(" +
                        gc.getPropertiesJSON() + ");";
                addInlineScript(discMetaScript, laf);
            }

            // In async mode, register the service onload handler
            if (desktop.isAsyncModeEnabled()) {
                addOnLoad("bea.wlp.disc.xie._Service.onload()", laf);
            }

            // -----------------
            // DVT Server hooks
            if (desktop.isDvtEnabled()) {
                // DVT scripts are added only for requests allowed to customize; otherwise a
                // DVT-enabled desktop gets nothing extra.
                boolean hasCustomizationAuthority = AppContext.isCustomizationAllowed(request);
                if (hasCustomizationAuthority) {

                    // Configure Dojo
                    config = "(function() {" +
                            "var scripts = bea.wlp.disc.Config.getScriptPath('" + DOJO_VERSION +"/');" +
                            "window.wlpdj04Config = {" +
                            "baseScriptUri: scripts, " +
                            "baseRelativePath: scripts};" +
                            "})();";
                    // The Dojo config goes in before the Dojo script and the pm bundle.
                    addInlineScript(config, laf);

                    // Add dojo and dependencies
                    String dojo = AppDescriptor.getInstance().isProductionModeEnabled() ?
                        DOJO_BUNDLE : DOJO_BASE;
                    addScript(dojo, laf);

                    addScriptByMode(BUNDLE_PM, laf);
                }
            }
        }
    }

    /**
     * Adds one bundle: either the bundle itself or its development module list, then optionally
     * its best localized variant.
     */
    private static void addScriptByMode(String bundle, LookAndFeel laf) {
        UIContext ctx = laf.getContext();
        HttpServletRequest request = ctx.getServletRequest();
        ServletContext sctx = ctx.getServletContext();
        // Must run first, because the two static maps read below are filled here.
        ensureLoaded(sctx);

        String[] scripts = new String[]{bundle};
        // Outside production mode, a bundle listed in bundles.properties is replaced by its module
        // scripts in listed order; an unlisted bundle is added as is.
        if (!(AppDescriptor.getInstance().isProductionModeEnabled())) {
            String[] dev = devScriptPaths.get(bundle);
            scripts = (dev != null) ? dev : scripts;
        }

        for (String s : scripts) {
            addScript(s, laf);
        }

        // Add i18n variant
        if (AppDescriptor.getInstance().isLocalizationEnabled()) {
            List<Locale> locales = L10nResourceManager.getInstance(sctx).getPreferredLocalesAsList(request);
            Map<String,String> resources = l10nResources.get(bundle);
            // Only bundles with l10n files are considered, and adding the variant is skipped when
            // no preferred locale matches.
            if (resources != null) {
                String match = LocalizationTools.getBestResourceMatch(Collections.enumeration(locales), resources);
                if (match != null) {
                    addScript(match, laf);
                }
            }
        }
    }

    private static void ensureLoaded(ServletContext sctx) {
        // Bundle loader
        if (devScriptPaths == null) {
            Map<String,String[]> map = new HashMap<String, String[]>();
            Properties config = new Properties();
            try {
                // An unreadable properties file surfaces as IllegalStateException.
                config.load(sctx.getResourceAsStream(BUNDLES_CONFIG));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (Object k : config.keySet()) {
                String file = (String) k;

                String v = config.getProperty(file);
                String[] files = v.split(",");
                for (int i=0; i<files.length; i++) {
                    files[i] = files[i].trim();
                }

                // A leading '+' prepends the files to an existing entry, otherwise they are appended
                String key;
                // For a bundle listed both as key and as +key, the +key files come first whichever
                // key is iterated first: if the plain key arrives later, it appends to them.
                if (file.charAt(0)=='+') {
                    file = file.substring(1, file.length());
                    key = DIR_BUNDLES + file;
                    String[] current = map.get(key);
                    if (current != null) {
                        files = join(files, current);
                    }
                } else {
                    key = DIR_BUNDLES + file;
                    String[] current = map.get(key);
                    if (current != null) {
                        files = join(current, files);
                    }
                }

                map.put(key, files);
            }
            // Names are turned into paths only after all keys are merged, so join works on raw
            // names and each entry is converted once.
            for (String[] list : map.values()) {
                for (int i=0; i<list.length; i++) {
                    list[i] = toPath(list[i]);
                }
            }
            devScriptPaths = map;
        }

        // L10n resources locator
        if (AppDescriptor.getInstance().isLocalizationEnabled()){
            WebAppPaths webAppPaths = WebAppPaths.Factory.getInstance(sctx);
            // The staleness check and the rebuild both run under the WebAppPaths lock.
            synchronized (webAppPaths) {
                long current = webAppPaths.getLastReloaded();
                if (l10nResources == null || current > lastReloaded) {
                    lastReloaded = current;
                    Map<String,Map<String,String>> resources = new HashMap<String,Map<String,String>>();
                    // Requires the factory's instance to be a LoadAllWebAppPaths; otherwise the
                    // cast fails.
                    Collection<String> allResources = ((LoadAllWebAppPaths) webAppPaths).getResources();
                    for (String resource : allResources) {
                        Matcher matcher = l10nPattern.matcher(resource);
                        if (matcher.matches()) {
                            String base = matcher.group(1) + ".js";
                            // The localized file maps back to its bundle key, e.g.
                            // .../l10n/disc-core_fr.js to /framework/scripts/bundles/disc-core.js,
                            // which is BUNDLE_CORE.
                            base = base.replace(DIR_L10N, DIR_BUNDLES);
                            Map<String,String> modules = resources.get(base);
                            if (modules == null) {
                                modules = new HashMap<String,String>();
                                resources.put(base, modules);
                            }
                            String locale = matcher.group(2);
                            // A later resource with the same base and locale replaces the earlier
                            // one.
                            modules.put(locale, resource);
                        }
                    }
                    l10nResources = resources;
                }
            }
        }
    }

    private static String toPath(String value) {
        if (value.startsWith("file://")) {
            value = value.substring("file://".length());
            if (value.startsWith("/")) throw new IllegalArgumentException(value);
            // The format is file://relpath/filename, resolved against the scripts dir.
            value = DIR_SCRIPTS + value;
        } else {
            value = DIR_SCRIPTS + value.replace(".", "/") + "/module.js";
        }
        return value;
    }

    private static void addScript(String script, LookAndFeel laf) {
        laf.addInternalScriptRenderDependency(script);
    }

    private static void addInlineScript(String script, LookAndFeel laf) {
        laf.addInternalInlineScriptRenderDependency(script);
    }

    private static void addStyle(String style, LookAndFeel laf) {
        laf.addInternalStyleRenderDependency(style);
    }

    private static void addOnLoad(String script, LookAndFeel laf) {
        laf.addExternalScriptDependency("onload", script);
    }

    /**
     * Builds a new array holding a's elements followed by b's; neither input array is changed.
     */
    private static String[] join(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
