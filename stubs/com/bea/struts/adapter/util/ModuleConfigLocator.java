/*
 * Stand-in for the module configuration locator of a Struts 1 adapter library (not served by
 * any registry): finds the configuration Struts' ActionServlet loaded for a module.
 */
package com.bea.struts.adapter.util;

import javax.servlet.ServletContext;

import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.ModuleUtils;

/**
 * Finds Struts module configurations of a web app. Module paths are prefixes as Struts names
 * them ("/admin"); "/" and "" both name the default module.
 */
public class ModuleConfigLocator {

    /**
     * The configuration of the module, or null when the web app's ActionServlet did not load
     * it.
     */
    public ModuleConfig getModuleConfig(String modulePath, ServletContext servletContext) {
        return ModuleUtils.getInstance().getModuleConfig(toPrefix(modulePath), servletContext);
    }

    /**
     * The module of a web app path: the longest module prefix the path starts with, followed by
     * '/'; "" (the default module) when there is none.
     */
    public String getModulePrefix(String path, ServletContext servletContext) {
        String best = "";
        String[] prefixes = ModuleUtils.getInstance().getModulePrefixes(servletContext);
        if (path != null && prefixes != null) {
            for (String prefix : prefixes) {
                if (prefix.length() > best.length() && path.startsWith(prefix + "/")) {
                    best = prefix;
                }
            }
        }
        return best;
    }

    /** The Struts prefix of a module path: "" for "/" or null. */
    public static String toPrefix(String modulePath) {
        if (modulePath == null || modulePath.equals("/")) {
            return "";
        }
        return modulePath.endsWith("/") ? modulePath.substring(0, modulePath.length() - 1)
                : modulePath;
    }
}
