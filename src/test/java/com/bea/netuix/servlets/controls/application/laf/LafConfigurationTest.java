package com.bea.netuix.servlets.controls.application.laf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeImpl;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * Reads the shipped default skin and skeleton, and the test look and feel files of
 * src/test/resources/laf/ (served under /laftest), through the configuration classes.
 */
class LafConfigurationTest {

    private static final File WEBAPP = new File("src/main/webapp");
    private static final File TEST_FILES = new File("src/test/resources/laf");

    /** A web application holding src/main/webapp with the test files under /laftest. */
    private static final ServletContext SERVLET_CONTEXT = servletContext();

    private static File file(String path) {
        return path.startsWith("/laftest")
            ? new File(TEST_FILES, path.substring("/laftest".length())) : new File(WEBAPP, path);
    }

    private static ServletContext servletContext() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (ServletContext) Proxy.newProxyInstance(LafConfigurationTest.class.getClassLoader(),
            new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getResourceAsStream":
                    File f = file((String) args[0]);
                    return f.isFile() ? new FileInputStream(f) : null;
                case "getResource":
                    File r = file((String) args[0]);
                    return r.exists() ? r.toURI().toURL() : null;
                case "getResourcePaths":
                    String dir = (String) args[0];
                    File d = file(dir);
                    if (!d.isDirectory()) {
                        return null;
                    }
                    TreeSet<String> children = new TreeSet<String>();
                    for (File child : d.listFiles()) {
                        children.add(dir + child.getName() + (child.isDirectory() ? "/" : ""));
                    }
                    if (dir.equals("/")) {
                        children.add("/laftest/");
                    }
                    return children;
                case "getRealPath":
                    return file((String) args[0]).getAbsolutePath();
                case "getAttribute":
                    return attributes.get(args[0]);
                case "setAttribute":
                    attributes.put((String) args[0], args[1]);
                    return null;
                case "getContextPath":
                    return "/portal";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return null;
                }
            });
    }

    private static HttpServletRequest request() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(LafConfigurationTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getContextPath":
                    return "/portal";
                case "getAttribute":
                    return attributes.get(args[0]);
                case "setAttribute":
                    attributes.put((String) args[0], args[1]);
                    return null;
                case "getLocale":
                    return Locale.ENGLISH;
                case "getLocales":
                    return Collections.enumeration(Collections.singleton(Locale.ENGLISH));
                case "getMethod":
                    return "GET";
                case "getRequestURI":
                    return "/portal/test.portal";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return method.getReturnType() == int.class ? Integer.valueOf(0)
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
    }

    /**
     * A look and feel of the given skin and skeleton directories, the primary look and feel of a
     * request of its own.
     */
    private static LookAndFeel lookAndFeel(String skinBase, String skeletonBase) {
        UIContext context = new UIContext();
        context.setServletContext(SERVLET_CONTEXT);
        context.setServletRequest(request());
        Map<String, Object> paths = context.getScopedCache(ConfigurationTools.class);
        paths.put(ConfigurationTools.REQUEST_CACHE_SKIN_BASE_PATH, skinBase);
        paths.put(ConfigurationTools.REQUEST_CACHE_SKELETON_BASE_PATH, skeletonBase);
        LookAndFeel laf = new LookAndFeel();
        laf.setContext(context);
        laf.initPrimaryTheme(context);
        return laf;
    }

    /** Where a link, script or style path of the given tag is found. */
    private static String resolve(Tag tag, String attribute, String basePath, String[] searchPath) {
        return ResourceTools.resolveResourcePath(tag.getAttribute(attribute), basePath, searchPath,
            SERVLET_CONTEXT);
    }

    private static InputStream open(String path) throws IOException {
        return new FileInputStream(file(path));
    }

    /** A chromosome locator handing out the given chromosome. */
    private static ChromosomeLocator locator(Chromosome chromosome) {
        return new ChromosomeLocator(ChromosomeLocator.Source.SKIN) {
            public Chromosome getChromosome(HttpServletRequest request) {
                return chromosome;
            }
        };
    }

    @Test
    void shippedSkinLinksItsStylesheetThroughTheSkinDirectory() throws Exception {
        String base = "/framework/skins/default";
        SkinConfiguration skin = new ConfigurationTools.SkinStreamProcessor(base, SERVLET_CONTEXT)
            .process(open(base + "/skin.xml"), base + "/skin.xml");
        LookAndFeel laf = lookAndFeel(base, "/framework/skeletons/default");
        skin.configure(laf);
        laf.getContext().setLifecycleStage(LifecycleStage.RENDER);

        Tag link = laf.getRenderDependencies().getSkin().getTagsByName("link").get(0);
        RenderDependenciesPaths paths = laf.getSkinRenderDependenciesPaths();
        assertEquals("stylesheet", link.getAttribute("rel"));
        assertEquals(base, paths.getBasePath());
        assertEquals(base + "/css/skin.css", resolve(link, "href", base, paths.getLinksSearchPath()));
        assertArrayEquals(new String[] {"images"}, laf.getRelativeBaseSkinImagesSearchPath());
        assertNull(laf.getSelectedSkinChromosome());
    }

    @Test
    void shippedSkeletonDeclaresHtml401Transitional() throws Exception {
        String base = "/framework/skeletons/default";
        SkeletonConfiguration skeleton = new ConfigurationTools.SkeletonStreamProcessor(base,
            SERVLET_CONTEXT).process(open(base + "/skeleton.xml"), base + "/skeleton.xml");
        LookAndFeel laf = lookAndFeel("/framework/skins/default", base);
        skeleton.configure(laf);

        RenderFormat format = laf.getRenderFormat();
        assertEquals(RenderFormat.Type.HTML, format.getType());
        assertEquals("HTML", format.getDoctypeName());
        assertEquals("-//W3C//DTD HTML 4.01 Transitional//EN", format.getDoctypePublicId());
        assertEquals("http://www.w3.org/TR/html4/loose.dtd", format.getDoctypeSystemId());
        assertNull(format.getNamespaceUri());
    }

    @Test
    void chromosomeOverrideFallsBackToTheDefaultChromosomesGenes() throws Exception {
        String base = "/laftest/skins/genes";
        HttpServletRequest request =
            lookAndFeel(base, "/framework/skeletons/default").getContext().getServletRequest();
        ChromosomeImpl defaults = new ConfigurationTools.ChromosomeStreamProcessor("default",
            Chromosome.Source.SKIN, null, SERVLET_CONTEXT)
            .process(open(base + "/default.chromosome"), base + "/default.chromosome").getChromosome();
        ChromosomeImpl warm = new ConfigurationTools.ChromosomeStreamProcessor("warm",
            Chromosome.Source.SKIN, defaults, SERVLET_CONTEXT)
            .process(open(base + "/warm.chromosome"), base + "/warm.chromosome").getChromosome();

        assertEquals("blue", defaults.getValue("accent", request));
        assertEquals("16px", defaults.getValue("size", request));
        assertEquals("hello world", defaults.getValue("greeting", request));
        assertEquals("red", warm.getValue("accent", request));
        assertEquals("16px", warm.getValue("size", request));
        // a default gene refers to genes of the chromosome it is evaluated in
        assertEquals("hello you", warm.getValue("greeting", request));
    }

    @Test
    void skinXmlInlineScriptAndStyleGetTheSelectedChromosomesGenes() throws Exception {
        String base = "/laftest/skins/genes";
        LookAndFeel laf = lookAndFeel(base, "/framework/skeletons/default");
        laf.setSkinChromosome("warm");
        ConfigurationTools.loadLafConfiguration(laf);
        laf.getContext().setLifecycleStage(LifecycleStage.RENDER);
        HttpServletRequest request = laf.getContext().getServletRequest();

        ComponentRenderDependencies skin = laf.getRenderDependencies().getSkin();
        ChromosomeLocator selected = locator(laf.getSelectedSkinChromosome());
        assertEquals("h1 { color: red; font-size: 16px; }",
            skin.getTagsByName("style").get(0).getText(selected, request));
        assertEquals("var greeting = \"hello you\";",
            skin.getTagsByName("script").get(0).getText(selected, request));
        assertEquals("tests", skin.getTagsByName("meta").get(0).getAttribute("content"));
        assertEquals("start();more();", laf.getScriptDependencies().getScript("onload"));
        assertArrayEquals(new String[] {"pictures", "../../../framework/skins/default/images"},
            laf.getRelativeBaseSkinImagesSearchPath());
        assertEquals(ConfigurationInfo.Mode.XML, laf.getConfigurationInfo().getSkinConfigurationMode());
    }

    @Test
    void skinPropertiesAreReadWhenThereIsNoSkinXml() throws Exception {
        LookAndFeel laf = lookAndFeel("/laftest/skins/legacy", "/laftest/skeletons/legacy");
        ConfigurationTools.loadLafConfiguration(laf);
        laf.getContext().setLifecycleStage(LifecycleStage.RENDER);

        Tag link = laf.getRenderDependencies().getSkin().getTagsByName("link").get(0);
        RenderDependenciesPaths paths = laf.getSkinRenderDependenciesPaths();
        assertEquals("/laftest/skins/legacy/css/main.css",
            resolve(link, "href", paths.getBasePath(), paths.getLinksSearchPath()));
        // skin_custom.properties overrides skin.properties
        assertEquals("customStart();", laf.getScriptDependencies().getScript("onload"));
        assertArrayEquals(new String[] {"img", "pictures"}, laf.getRelativeBaseSkinImagesSearchPath());
        assertEquals(ConfigurationInfo.Mode.PROPERTIES, laf.getConfigurationInfo().getSkinConfigurationMode());
        assertEquals(ConfigurationInfo.Mode.PROPERTIES,
            laf.getConfigurationInfo().getSkeletonConfigurationMode());
        assertEquals(RenderFormat.Type.HTML, laf.getRenderFormat().getType());
    }

    @Test
    void windowDependenciesFileAddsItsTagsPathsAndFragments() throws Exception {
        String uri = "/laftest/portlets/w/w.dependencies";
        WindowConfiguration window = new ConfigurationTools.WindowStreamProcessor("/laftest/portlets/w",
            SERVLET_CONTEXT).process(open(uri), uri);
        LookAndFeel laf = lookAndFeel("/framework/skins/default", "/framework/skeletons/default");
        window.configure(laf, new DependenciesLocator() {
            public String getLafDependenciesUri() {
                return uri;
            }

            public String getInstanceLabel() {
                return "w_1";
            }

            public String getDefinitionLabel() {
                return "w";
            }

            public String getThemeName() {
                return null;
            }
        });
        laf.getContext().setLifecycleStage(LifecycleStage.RENDER);

        WindowConfiguration.WindowRenderDependenciesPaths paths = laf.getWindowRenderDependenciesPaths("w");
        Tag link = laf.getRenderDependencies().getTagsByName("link").get(0);
        Tag script = laf.getRenderDependencies().getTagsByName("script").get(0);
        assertEquals("/laftest/portlets/w/w.css",
            resolve(link, "href", paths.getBasePath(), paths.getLinksSearchPath()));
        assertEquals("/laftest/portlets/w/js/w.js",
            resolve(script, "src", paths.getBasePath(), paths.getScriptsSearchPath()));
        assertEquals("stopW();", laf.getScriptDependencies().getScript("onunload"));
        assertArrayEquals(new String[] {"/laftest/portlets/w/img"}, paths.getImagesSearchPath());
    }

    @Test
    void structureXmlMapsThemesToExistingDirectoriesOnly() {
        UIContext context = new UIContext();
        context.setServletContext(SERVLET_CONTEXT);
        String base = "/laftest/skins/structured";

        assertEquals(base + "/themes/alert", StructureTools.resolveThemePath(base, "alert", context));
        assertEquals("themes/alert", StructureTools.getRelativeThemePath(base, "alert", context));
        // declared, but without a directory: the base path itself
        assertEquals(base, StructureTools.resolveThemePath(base, "missing", context));
        assertEquals(base, StructureTools.getRelativeThemePath(base, "missing", context));
    }
}
