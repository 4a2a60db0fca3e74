/*
 * Runs the look-and-feel configuration classes without a server. Dynamic proxies answer the
 * servlet context and request calls: resource paths map onto src/main/webapp or, under /laftest,
 * onto src/test/resources/laf. lookAndFeel() puts the skin and skeleton base paths into the
 * ConfigurationTools scoped cache of a fresh UIContext before building the LookAndFeel and its
 * primary theme. The first test then loads the properties-form configuration and checks resolved
 * links, scripts, image search paths and modes. The second resolves theme directories through
 * StructureTools.
 */
package com.bea.netuix.servlets.controls.application.laf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bea.netuix.laf.RenderFormat;
import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/**
 * Reads the test look and feel files of src/test/resources/laf/ (served under /laftest) through
 * the configuration classes: skins and skeletons in the properties form, and theme directories.
 */
class LafConfigurationTest {

    /**
     * Both paths are relative, so the tests must run with the project root as the working
     * directory.
     */
    private static final File WEBAPP = new File("src/main/webapp");
    private static final File TEST_FILES = new File("src/test/resources/laf");

    /** A web application holding src/main/webapp with the test files under /laftest. */
    private static final ServletContext SERVLET_CONTEXT = servletContext();

    /**
     * "/laftest/skins/legacy" maps to src/test/resources/laf/skins/legacy, while
     * "/WEB-INF/web.xml" maps to src/main/webapp/WEB-INF/web.xml.
     */
    private static File file(String path) {
        return path.startsWith("/laftest")
            ? new File(TEST_FILES, path.substring("/laftest".length())) : new File(WEBAPP, path);
    }

    private static ServletContext servletContext() {
        // Only getResourceAsStream, getResourcePaths and hashCode are answered; every other call
        // returns null.
        return (ServletContext) Proxy.newProxyInstance(LafConfigurationTest.class.getClassLoader(),
            new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getResourceAsStream":
                    File f = file((String) args[0]);
                    // A missing file gives null, as the servlet API does for a missing resource.
                    return f.isFile() ? new FileInputStream(f) : null;
                case "getResourcePaths":
                    String dir = (String) args[0];
                    File d = file(dir);
                    if (!d.isDirectory()) {
                        return null;
                    }
                    // A TreeSet lists entries in sorted order. Each entry is the directory path
                    // plus the child's name, with "/" added for subdirectories, e.g.
                    // "/laftest/skins/" + "legacy/", so dir must end in "/".
                    TreeSet<String> children = new TreeSet<String>();
                    for (File child : d.listFiles()) {
                        children.add(dir + child.getName() + (child.isDirectory() ? "/" : ""));
                    }
                    // The test files are not inside src/main/webapp, so the root listing names
                    // "/laftest/" to make them reachable when walking from "/".
                    if (dir.equals("/")) {
                        children.add("/laftest/");
                    }
                    return children;
                case "hashCode":
                    // Identity hash keeps each proxy usable as a hash key; a null result here
                    // could not be unboxed to int.
                    return System.identityHashCode(proxy);
                default:
                    return null;
                }
            });
    }

    private static HttpServletRequest request() {
        return (HttpServletRequest) Proxy.newProxyInstance(LafConfigurationTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                case "getMethod":
                    return "GET";
                default:
                    // A proxy cannot return null for a primitive result, so int methods get 0 and
                    // boolean methods get false; all other methods get null.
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
        // The base paths go into the ConfigurationTools scoped cache before the LookAndFeel is
        // built and its primary theme set up, so loading its configuration reads these
        // directories.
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
        // The tag's attribute value is resolved against the base path and then the search path,
        // looked up through SERVLET_CONTEXT.
        return ResourceTools.resolveResourcePath(tag.getAttribute(attribute), basePath, searchPath,
            SERVLET_CONTEXT);
    }

    @Test
    void skinPropertiesAreReadWhenThereIsNoSkinXml() throws Exception {
        // The legacy skin has no skin.xml, so its configuration comes from properties files.
        LookAndFeel laf = lookAndFeel("/laftest/skins/legacy", "/laftest/skeletons/legacy");
        ConfigurationTools.loadLafConfiguration(laf);
        // The lifecycle stage is set to RENDER only after loading and before the render
        // dependencies are read.
        laf.getContext().setLifecycleStage(LifecycleStage.RENDER);

        Tag link = laf.getRenderDependencies().getSkin().getTagsByName("link").get(0);
        RenderDependenciesPaths paths = laf.getSkinRenderDependenciesPaths();
        assertEquals("/laftest/skins/legacy/css/main.css",
            resolve(link, "href", paths.getBasePath(), paths.getLinksSearchPath()));
        // skin_custom.properties overrides skin.properties
        assertEquals("customStart();", laf.getScriptDependencies().getScript("onload"));
        // The image search path comes from the properties, in the order img, then pictures.
        assertArrayEquals(new String[] {"img", "pictures"}, laf.getRelativeBaseSkinImagesSearchPath());
        assertEquals(ConfigurationInfo.Mode.PROPERTIES, laf.getConfigurationInfo().getSkinConfigurationMode());
        assertEquals(ConfigurationInfo.Mode.PROPERTIES,
            laf.getConfigurationInfo().getSkeletonConfigurationMode());
        assertEquals(RenderFormat.Type.HTML, laf.getRenderFormat().getType());
    }

    @Test
    void structureXmlMapsThemesToExistingDirectoriesOnly() {
        UIContext context = new UIContext();
        context.setServletContext(SERVLET_CONTEXT);
        String base = "/laftest/skins/structured";

        // "alert" has a directory, so it resolves to base + "/themes/alert", or "themes/alert"
        // relative to base.
        assertEquals(base + "/themes/alert", StructureTools.resolveThemePath(base, "alert", context));
        assertEquals("themes/alert", StructureTools.getRelativeThemePath(base, "alert", context));
        // declared, but without a directory: the base path itself
        assertEquals(base, StructureTools.resolveThemePath(base, "missing", context));
        assertEquals(base, StructureTools.getRelativeThemePath(base, "missing", context));
    }
}
